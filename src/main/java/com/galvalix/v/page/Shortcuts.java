/*
 * Serializable container of shortcut menu entries, each with an icon, name, url, summary and
 * badge. Entries are appended in order, and the getter returns the live list.
 */
package com.galvalix.v.page;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Shortcuts implements Serializable {
	private List<Shortcut> shortcuts = new ArrayList<>();

	public Shortcuts() {
	}

	//获取快捷菜单列表
	public final List<Shortcut> getShortcuts() {
		return shortcuts;
	}

	//添加一个快捷菜单
	public final void addShortcut(Shortcut shortcut) {
		shortcuts.add(shortcut);
	}

	/**
	 * A single menu entry; icon and name have no setters in this class, while url, summary and
	 * badge do.
	 */
	public static final class Shortcut implements Serializable {
		//图标
		private Drawable icon;
		//标题
		private String name;
		//地址
		private String url;
		//摘要
		private String summary;
		//角标
		private String badge;

		public final Drawable getIcon() {
			return icon;
		}

		public final String getName() {
			return name;
		}

		public final String getUrl() {
			return url;
		}

		public final void setUrl(String url) {
			this.url = url;
		}

		public final String getSummary() {
			return summary;
		}

		public final void setSummary(String summary) {
			this.summary = summary;
		}

		public final String getBadge() {
			return badge;
		}

		public final void setBadge(String badge) {
			this.badge = badge;
		}
	}
}
