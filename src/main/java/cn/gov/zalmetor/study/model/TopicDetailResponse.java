/*
 * One page for a topic: an optional leading TopicCourse that carries topic metadata and summed
 * totals, followed by one TopicCourse per course video. setRequest stores the request and wraps it
 * in a MainNavConfig.ApiUrlHolder as the entry; TopicDetailParser reads rows and topic fields
 * through getEntry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class TopicDetailResponse extends Page<TopicDetailResponse.TopicCourse> {
	
	/**
	 * One type serves two roles. Course rows set the course and video fields, while the summary
	 * row sets the topic fields from logo to state plus summed videoLen and learnPosition. No flag
	 * marks the role; the summary is simply the first item when present.
	 */
	public static final class TopicCourse implements Serializable{
		
		/**
		 * Taken from CourseID; 0 when absent and on the summary row.
		 */
		private int id;				//课程ID
		private String courseTitle;	//课程标题
		private int videoId;		//视频ID
		private String videoPic;	//课程图片
		private String videoTitle;	//视频标题
		private String videoContent;//视频简介
		private String videoFile;	//视频地址
		/**
		 * On the summary row, this is the sum of all course rows' lengths.
		 */
		private int videoLen;		//视频时长
		private int threeScreen;	//分屏
		private int learnStatus;	//课程学习状态
		/**
		 * Narrowed from a JSON double; summed on the summary row.
		 */
		private float learnPosition;//当前学习位置
		/**
		 * This and the topic fields below are filled only on the summary row and stay null on
		 * course rows.
		 */
		private String logo;		//专题LOGO
		private String topicTitle;	//专题标题
		private String targetObject;//适用对象
		private String sponsor;		//主办方
		/**
		 * Dates and state stay as raw strings from the response.
		 */
		private String startDate;	//开始时间
		private String endDate;		//结束时间
		private String state;		//状态

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setCourseTitle(String courseTitle) {
			this.courseTitle = courseTitle;
		}
		public void setLearnPosition(float learnPosition) {
			this.learnPosition = learnPosition;
		}
		public String getCourseTitle() {
			return courseTitle;
		}
		public void setVideoPic(String videoPic) {
			this.videoPic = videoPic;
		}
		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}
		public int getVideoId() {
			return videoId;
		}
		public void setVideoTitle(String videoTitle) {
			this.videoTitle = videoTitle;
		}
		public void setVideoLen(int videoLen) {
			this.videoLen = videoLen;
		}
		public String getVideoPic() {
			return videoPic;
		}
		public void setVideoContent(String videoContent) {
			this.videoContent = videoContent;
		}
		public void setThreeScreen(int threeScreen) {
			this.threeScreen = threeScreen;
		}
		public String getVideoTitle() {
			return videoTitle;
		}
		public void setVideoFile(String videoFile) {
			this.videoFile = videoFile;
		}
		public void setLearnStatus(int learnStatus) {
			this.learnStatus = learnStatus;
		}
		public String getVideoContent() {
			return videoContent;
		}
		public void setLogo(String logo) {
			this.logo = logo;
		}
		public String getVideoFile() {
			return videoFile;
		}
		public void setTopicTitle(String topicTitle) {
			this.topicTitle = topicTitle;
		}
		public int getVideoLen() {
			return videoLen;
		}
		public void setTargetObject(String targetObject) {
			this.targetObject = targetObject;
		}
		public int getThreeScreen() {
			return threeScreen;
		}
		public void setSponsor(String sponsor) {
			this.sponsor = sponsor;
		}
		public int getLearnStatus() {
			return learnStatus;
		}
		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}
		public float getLearnPosition() {
			return learnPosition;
		}
		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}
		public String getLogo() {
			return logo;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getTopicTitle() {
			return topicTitle;
		}
		public String getTargetObject() {
			return targetObject;
		}
		public String getSponsor() {
			return sponsor;
		}
		public String getStartDate() {
			return startDate;
		}
		public String getEndDate() {
			return endDate;
		}
		public String getState() {
			return state;
		}
	}
	
	/**
	 * Replaces request and entry together so both describe the same response.
	 */
	@Override
	public final void setRequest(Result request) {
		this.request = request;
		this.entry = new MainNavConfig.ApiUrlHolder(request);
	}
}
