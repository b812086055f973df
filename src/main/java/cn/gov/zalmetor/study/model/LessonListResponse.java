/*
 * One page of lessons, each Lesson a serializable value holder filled by LessonListParser.
 * setRequest ties the page to its request by storing it and wrapping it in a
 * MainNavConfig.ApiUrlHolder as the entry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class LessonListResponse extends Page<LessonListResponse.Lesson> {

	public static final class Lesson implements Serializable{
		
		private int id;					//课程id
		private String title;			//课程标题
		private String logo;				//图片
		private String pubDate;			//发布时间
		private String source;			//来源
		private float timeLength;		//时长
		private float lessonTime;		//课时
		/**
		 * Narrowed from a JSON double; 0 when absent.
		 */
		private float creditHour;		//学分
		private int formatType;			//播放方式
		/**
		 * The parser keeps this within the indices of MainNavConfig.courseTypeNames, or sets it to
		 * 0 when absent or out of range.
		 */
		private int learnType;			//课程类型
		/**
		 * Likewise limited to the indices of MainNavConfig.studyStatusNames, or 0.
		 */
		private int learnStatus;		//学习状态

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
		public String getLogo() {
			return logo;
		}
		public void setLogo(String logo) {
			this.logo = logo;
		}
		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}
		public String getPubDate() {
			return pubDate;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public void setTimeLength(float timeLength) {
			this.timeLength = timeLength;
		}
		public void setLessonTime(float lessonTime) {
			this.lessonTime = lessonTime;
		}
		public float getCreditHour() {
			return creditHour;
		}
		public void setCreditHour(float creditHour) {
			this.creditHour = creditHour;
		}
		public void setFormatType(int formatType) {
			this.formatType = formatType;
		}
		public int getLearnType() {
			return learnType;
		}
		public void setLearnType(int learnType) {
			this.learnType = learnType;
		}
		public int getLearnStatus() {
			return learnStatus;
		}
		public void setLearnStatus(int learnStatus) {
			this.learnStatus = learnStatus;
		}
	}
	
	/**
	 * Sets request and entry together so both describe the same response.
	 */
	@Override
	public final void setRequest(Result request) {
		this.request = request;
		this.entry = new MainNavConfig.ApiUrlHolder(request);
	}
}
