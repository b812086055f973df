/*
 * One page of news rows. setRequest stores the request and builds the MainNavConfig.ApiUrlHolder
 * entry that NewsListParser reads "rows" from through getEntry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class NewsListResponse extends Page<NewsListResponse.NewsItem> {
	
	public static final class NewsItem implements Serializable{
		
		private int id;					//新闻id
		private String title;			//新闻标题
		/**
		 * NewsItem has no getter for this, so it only stores the parser's value; empty string when
		 * absent.
		 */
		private String content;			//内容
		private String picFile;			//图片
		/**
		 * Kept as the raw string from the JSON, not parsed into a date.
		 */
		private String addTime;			//发布时间
		/**
		 * The parser always sets it, so for parsed rows the getter returns the empty string rather
		 * than null when the server omits it.
		 */
		private String summary;			//摘要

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
		public void setContent(String content) {
			this.content = content;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public String getPicFile() {
			return picFile;
		}
		public void setPicFile(String picFile) {
			this.picFile = picFile;
		}
		public String getAddTime() {
			return addTime;
		}
		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}
	}
	
	@Override
	public final void setRequest(Result request) {
		this.request = request;
		this.entry = new MainNavConfig.ApiUrlHolder(request);
	}
}
