/*
 * Holds one page of course-video rows, each a serializable CourseVideo, and binds the page to its
 * request. setRequest stores the request and wraps it in a MainNavConfig.ApiUrlHolder as the
 * entry; CourseVideoParser reads "rows", "ID", "PicFile" and "Title" through getEntry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class CourseVideoResponse extends Page<CourseVideoResponse.CourseVideo> {
	
	/**
	 * Plain value holder for either one video row or the summary row that CourseVideoParser puts
	 * first. The summary has videoId 0 and carries totals rather than one video's values.
	 */
	public static final class CourseVideo implements Serializable{
		
		private int courseId;			//课程ID
		private String courseTitle;		//课程标题
		/**
		 * Stored as a float after narrowing the JSON double; 0 when the field is null or absent.
		 */
		private float creditHour;		//课程学分
		private int videoId;			//视频ID
		private String videoPic;		//课程图片
		private String videoTitle;		//视频标题
		private String videoFile;		//视频地址
		/**
		 * Summed across all rows to give the summary row's length.
		 */
		private int videoLen;			//视频时长
		private int threeScreen;		//分屏
		/**
		 * Status 3 is the value the summary treats as learned when totalling credit.
		 */
		private int learnStatus;		//课程学习状态
		/**
		 * Narrowed from a JSON double; on the summary row it holds the sum over all rows.
		 */
		private float learnPosition;	//当前学习位置
		/**
		 * Empty for parsed rows without LearnText; on the summary row it carries the total and
		 * learned credit text.
		 */
		private String learnText;		//课程学习成绩描述

		public int getCourseId() {
			return courseId;
		}
		public void setCourseId(int courseId) {
			this.courseId = courseId;
		}
		public String getCourseTitle() {
			return courseTitle;
		}
		public void setCourseTitle(String courseTitle) {
			this.courseTitle = courseTitle;
		}
		public float getCreditHour() {
			return creditHour;
		}
		public void setCreditHour(float creditHour) {
			this.creditHour = creditHour;
		}
		public int getVideoId() {
			return videoId;
		}
		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}
		public String getVideoPic() {
			return videoPic;
		}
		public void setVideoPic(String videoPic) {
			this.videoPic = videoPic;
		}
		public String getVideoTitle() {
			return videoTitle;
		}
		public void setVideoTitle(String videoTitle) {
			this.videoTitle = videoTitle;
		}
		public String getVideoFile() {
			return videoFile;
		}
		public void setVideoFile(String videoFile) {
			this.videoFile = videoFile;
		}
		public int getVideoLen() {
			return videoLen;
		}
		public void setVideoLen(int videoLen) {
			this.videoLen = videoLen;
		}
		public int getThreeScreen() {
			return threeScreen;
		}
		public void setThreeScreen(int threeScreen) {
			this.threeScreen = threeScreen;
		}
		public int getLearnStatus() {
			return learnStatus;
		}
		public void setLearnStatus(int learnStatus) {
			this.learnStatus = learnStatus;
		}
		public float getLearnPosition() {
			return learnPosition;
		}
		public void setLearnPosition(float learnPosition) {
			this.learnPosition = learnPosition;
		}
		public String getLearnText() {
			return learnText;
		}
		public void setLearnText(String learnText) {
			this.learnText = learnText;
		}
	}
	
	/**
	 * Replaces request and entry together, so the two always describe the same response.
	 */
	@Override
	public final void setRequest(Result request) {
		this.request = request;
		this.entry = new MainNavConfig.ApiUrlHolder(request);
	}
}
