/*
 * Holds one page of a paged list: its items, page number and cached-data timestamp. It also keeps
 * the request Result and the ApiResult parsed from it. setRequest fills entry by parsing the
 * response text, and isValid needs both a selected request and a successful parse. A page is
 * expired when its timestamp is empty or more than an hour old. matchesResponse lets a loader tell
 * whether new response text differs from the old.
 */
package com.galvalix.v.page;

import com.galvalix.app.AppConfig.ApiResult;
import com.tools.util.Models.Result;
import com.tools.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 页的数据定义
 */
public abstract class Page<T extends Serializable> implements Serializable {
	//标题,也用作请求地址
	protected String title = "";
	//时间戳,用于记录数据的时间
	protected String timestamp = "";
	//本页所在的页码位置
	protected int page = 1;
	//自定义分类
	protected int kind = 0;
	//自定义标识,请求参数等
	protected String tag = "";
	//自定义Count
	protected int count = 0;
	//保存的Item列表数据
	protected List<T> items = new ArrayList<T>();

	//保存响应请求的元数据
	protected Result request;
	//保存请求数据的Api结果信息
	protected ApiResult entry;

	public Page() {
		page = 1;
	}

	//标题
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	//数据缓存时间戳
	public final String getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	//当前页在分页列表中的页码(默认为1)
	public final int getPage() {
		return page;
	}

	public final void setPage(int page) {
		this.page = page;
	}

	//页对应的请求结果信息
	public final Result getRequest() {
		return request;
	}

	//设置页的请求信息,并解析Api结果
	public void setRequest(Result request) {
		// The request must be non-null, because its data text is parsed at once; a later call
		// replaces both request and entry.
		this.request = request;
		entry = new ApiResult(request.getData().toString());
	}

	//页请求的Api结果信息
	public final ApiResult getEntry() {
		return entry;
	}

	//本页对应的响应是否成功(含服务器响应)
	public final boolean isValid() {
		return request != null && request.isSelected() && entry != null && entry.isSuccess();
	}

	//获取页数据加载的响应文本
	public final String getResponseText() {
		return request != null ? request.getData().toString() : null;
	}

	//判断页数据加载的响应文本是否与指定的相同
	public final boolean matchesResponse(String text) {
		// Null response text never matches, even when the argument is also null.
		return getResponseText() != null && getResponseText().equals(text);
	}

	//列表的数据是否过期(没有时间戳或超过1小时)
	public final boolean isExpired() {
		// Example: a timestamp 3601 seconds old is expired, while one exactly 3600 seconds old is
		// not.
		return timestamp.equals("") || TimeUtils.secondsSince(timestamp) > 60 * 60;
	}

	//自定义标识
	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	//获取页中数据Count值(用于临时保存某个数)
	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	//获取本页所有的Item列表数据对象
	public final List<T> getItems() {
		// Returns the live list, so a caller's changes alter the page itself.
		return items;
	}

	//添加一个数据对象到本页数据的末尾
	public final void addItem(T item) {
		items.add(item);
	}

	//添加一个数据对象到本页数据列表的头位置中
	public final void addItemFirst(T item) {
		items.add(0, item);
	}

	//添加一组数据对象到本页数据中
	public final void addAllItems(List<T> items) {
		this.items.addAll(items);
	}

	//清空数据
	public final void clearItems() {
		items.clear();
	}
}
