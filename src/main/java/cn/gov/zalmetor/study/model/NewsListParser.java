/*
 * Fills a NewsListResponse with one NewsItem per element of the entry's "rows" array, pairing with
 * createPage so processPage can cast the page back. ID and Title are required. Content, PicFile,
 * AddTime and Summary default to the empty string when null or absent.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsListParser extends PageLoader {

	public NewsListParser(Context context) {
		super(context);
	}
	
	@Override
	protected final Page createPage() {
		return new NewsListResponse();
	}
	
	@Override
	protected final Page processPage(Page page) {
		return parseNews((NewsListResponse)page);
	}
	
	private static NewsListResponse parseNews(NewsListResponse newslist) {
		try{
			JSONArray items = newslist.getEntry().getDataArray("rows");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				NewsListResponse.NewsItem news = new NewsListResponse.NewsItem();
				// A missing ID or Title throws; the catch below prints it and returns the page
				// with only the rows added before it.
				news.setId(item.getInt("ID"));
				news.setTitle(item.getString("Title"));
				if(!item.isNull("Content"))
					news.setContent(item.getString("Content"));
				else
					news.setContent("");
				if(!item.isNull("PicFile"))
					news.setPicFile(item.getString("PicFile"));
				else
					news.setPicFile("");
				if(!item.isNull("AddTime"))
					news.setAddTime(item.getString("AddTime"));
				else
					news.setAddTime("");
				if(!item.isNull("Summary"))
					news.setSummary(item.getString("Summary"));
				else
					news.setSummary("");
				
				newslist.addItem(news);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return newslist;
	}
}
