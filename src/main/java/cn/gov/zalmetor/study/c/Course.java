/*
 * Holds one course's metadata and its ordered Lesson list, both filled field by field through
 * setters, as CourseParser does from JSON. The list is created with the object, and getLessons
 * hands out that same list, so callers add lessons by changing it. The two total methods walk the
 * list and sum one float per lesson. Course and Lesson are both Serializable, so a whole course
 * can be written out or deep-copied by serialization.
 */
package cn.gov.zalmetor.study.c;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Course implements Serializable {
	private int id;
	private String title;
	private String content;
	private String logo;
	private String pubDate;
	private String source;
	private float lessonTime; // 课程用时
	private float creditHour;
	/**
	 * CourseParser stores an index here and resets it to 0 when it falls outside
	 * MainNavConfig.courseTypeNames.
	 */
	private int learnType;
	/**
	 * CourseParser keeps this within the index range of MainNavConfig.studyStatusNames and uses 0
	 * otherwise.
	 */
	private int learnStatus;
	private boolean favorites;
	/**
	 * Created once per instance and not replaced by any setter. getLessons returns this live list,
	 * and lessons keep the order in which they were added.
	 */
	private List<Lesson> lessons = new ArrayList<Lesson>();

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getLogo() {
		return logo;
	}

	public final void setLogo(String logo) {
		this.logo = logo;
	}

	public final String getPubDate() {
		return pubDate;
	}

	public final void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final void setLessonTime(float lessonTime) {
		this.lessonTime = lessonTime;
	}

	public final float getCreditHour() {
		return creditHour;
	}

	public final void setCreditHour(float creditHour) {
		this.creditHour = creditHour;
	}

	public final int getLearnType() {
		return learnType;
	}

	public final void setLearnType(int learnType) {
		this.learnType = learnType;
	}

	public final int getLearnStatus() {
		return learnStatus;
	}

	public final void setLearnStatus(int learnStatus) {
		this.learnStatus = learnStatus;
	}

	public final void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	public final List<Lesson> getLessons() {
		return lessons;
	}
	
	/**
	 * Sums each lesson's timeLength: an empty list gives 0, and lessons of 10, 20 and 30.5 give
	 * 60.5.
	 */
	public final float getTotalTimeLength() {
		float timeLength = 0f;
		if (lessons != null) {
			for (Lesson lesson : lessons) {
				timeLength += lesson.getTimeLength();
			}
		}
		return timeLength;
	}

	/**
	 * Sums each lesson's learnPosition the same way: positions 5 and 12.5 give 17.5, and an empty
	 * list gives 0.
	 */
	public final float getTotalLearnPosition() {
		float learnPosition = 0f;
		if (lessons != null) {
			for (Lesson lesson : lessons) {
				learnPosition += lesson.getLearnPosition();
			}
		}
		return learnPosition;
	}

	/**
	 * One lesson of a course. The parser gives every optional field an empty string or zero when
	 * its key is missing, so only id and title must come from JSON keys.
	 */
	public static final class Lesson implements Serializable {
		private int id;
		private String title;
		private String content;
		private String video;
		private int threeScreen;
		private float timeLength; // 时长
		private float lessonTime; // 课程用时
		private int learnStatus;
		private float learnPosition;

		public final int getId() {
			return id;
		}

		public final void setId(int id) {
			this.id = id;
		}

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final String getContent() {
			return content;
		}

		public final void setContent(String content) {
			this.content = content;
		}

		public final String getVideo() {
			return video;
		}

		public final void setVideo(String video) {
			this.video = video;
		}

		public final int getThreeScreen() {
			return threeScreen;
		}

		public final void setThreeScreen(int threeScreen) {
			this.threeScreen = threeScreen;
		}

		public final float getTimeLength() {
			return timeLength;
		}

		public final void setTimeLength(float timeLength) {
			this.timeLength = timeLength;
		}

		public final void setLessonTime(float lessonTime) {
			this.lessonTime = lessonTime;
		}

		public final void setLearnStatus(int learnStatus) {
			this.learnStatus = learnStatus;
		}

		public final float getLearnPosition() {
			return learnPosition;
		}

		public final void setLearnPosition(float learnPosition) {
			this.learnPosition = learnPosition;
		}
	}
}
