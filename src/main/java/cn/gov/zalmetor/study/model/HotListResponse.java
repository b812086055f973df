/*
 * One page of hot-list rows. setRequest stores the request and wraps it in a
 * MainNavConfig.ApiUrlHolder as the page's entry, and HotListParser reads the rows through
 * getEntry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class HotListResponse extends Page<HotListResponse.HotItem> {
	
	public static final class HotItem implements Serializable{
		
		private int id;					//ID
		private String title;			//标题
		/**
		 * Kept as a string; it is the empty string when the JSON value is null or absent.
		 */
		private String hot;				//热门点击

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setHot(String hot) {
			this.hot = hot;
		}
		public String getHot() {
			return hot;
		}
	}
	
	@Override
	public final void setRequest(Result request) {
		this.request = request;
		this.entry = new MainNavConfig.ApiUrlHolder(request);
	}
}
