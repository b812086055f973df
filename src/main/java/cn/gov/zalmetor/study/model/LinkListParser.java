/*
 * Parses a link-list response into a LinkListResponse. It first records the server's total record
 * count on the page, then adds one LinkItem per element of the entry's "rows" array. ID is
 * required, while Title, PubDate and LinkUrl fall back to the empty string.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LinkListParser extends PageLoader {

	public LinkListParser(Context context) {
		super(context);
	}
	
	@Override
	protected final Page createPage() {
		return new LinkListResponse();
	}
	
	@Override
	protected final Page processPage(Page page) {
		return parseLinks((LinkListResponse)page);
	}
	
	private static LinkListResponse parseLinks(LinkListResponse linklist) {
		try{
			// Set before the rows are read, so the count stays even if a row throws. It is read
			// separately from the rows, so it can differ from the number of rows on this page.
			linklist.setCount(linklist.getEntry().getDataInt("total"));	// 获取总记录数
			JSONArray items = linklist.getEntry().getDataArray("rows");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				LinkListResponse.LinkItem link = new LinkListResponse.LinkItem();
				// A missing ID throws and ends the loop, keeping the earlier links.
				link.setId(item.getInt("ID"));
				if(!item.isNull("Title"))
					link.setTitle(item.getString("Title"));
				else
					link.setTitle("");
				if(!item.isNull("PubDate"))
					link.setPubDate(item.getString("PubDate"));
				else
					link.setPubDate("");
				if(!item.isNull("LinkUrl"))
					link.setLinkUrl(item.getString("LinkUrl"));
				else
					link.setLinkUrl("");
				
				linklist.addItem(link);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return linklist;
	}
}
