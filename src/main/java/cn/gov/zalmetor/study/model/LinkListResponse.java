/*
 * One page of links, whose total count is set by LinkListParser. setRequest stores the request and
 * wraps it in a MainNavConfig.ApiUrlHolder as the entry the parser reads through getEntry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class LinkListResponse extends Page<LinkListResponse.LinkItem> {
	
	public static final class LinkItem implements Serializable{
		
		/**
		 * Only settable; LinkItem exposes no getter for it.
		 */
		private int id;					//学习平台页面链Id
		private String title;			//标题
		private String pubDate;			//公布时间
		/**
		 * Empty string when the server sends a null or no LinkUrl.
		 */
		private String linkUrl;			//链接地址

		public void setId(int id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPubDate() {
			return pubDate;
		}
		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}
		public String getLinkUrl() {
			return linkUrl;
		}
		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}
	}
	
	@Override
	public final void setRequest(Result request) {
		this.request = request;
		this.entry = new MainNavConfig.ApiUrlHolder(request);
	}
}
