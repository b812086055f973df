/*
 * Fills a HotListResponse page with HotItem rows read from the "rows" array of the response entry.
 * processPage casts the page created by createPage back to that type before parsing.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HotListParser extends PageLoader {

	public HotListParser(Context context) {
		super(context);
	}
	
	@Override
	protected final Page createPage() {
		return new HotListResponse();
	}
	
	@Override
	protected final Page processPage(Page page) {
		return parseHotList((HotListResponse)page);
	}
	
	private static HotListResponse parseHotList(HotListResponse hotList) {
		try{
			JSONArray items = hotList.getEntry().getDataArray("rows");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				HotListResponse.HotItem hot = new HotListResponse.HotItem();
				// ID and Title are required: a missing one throws, which ends parsing and leaves
				// only the earlier rows on the page.
				hot.setId(item.getInt("ID"));
				hot.setTitle(item.getString("Title"));
				// Only Hot falls back to the empty string.
				if(!item.isNull("Hot"))
					hot.setHot(item.getString("Hot"));
				else
					hot.setHot("");
				
				hotList.addItem(hot);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return hotList;
	}
}
