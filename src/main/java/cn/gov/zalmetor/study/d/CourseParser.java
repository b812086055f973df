/*
 * Turns one course JSON object into a Course by mapping keys to setters, then builds a Lesson for
 * each element of the rows array. Optional keys that are missing or JSON null fall back to an
 * empty string, 0 or false, and the two status integers are clamped to the bounds of MainNavConfig
 * name arrays. Any exception is printed and swallowed, so callers always get a Course, which may
 * be only partly filled.
 */
package cn.gov.zalmetor.study.d;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.c.Course;
import cn.gov.zalmetor.study.c.Course.Lesson;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CourseParser {

	public static Course parseCourse(String json) {
		Course course = new Course();
		try {
			JSONObject resultData = new JSONObject(json);
			// ID and Title are required: getInt and getString throw when they are absent, which
			// jumps to the catch and leaves every later field at its Java default.
			course.setId(resultData.getInt("ID"));
			course.setTitle(resultData.getString("Title"));
			if (!resultData.isNull("Content")) {
				course.setContent(resultData.getString("Content"));
			} else {
				course.setContent("");
			}
			if (!resultData.isNull("Logo")) {
				course.setLogo(resultData.getString("Logo"));
			} else {
				course.setLogo("");
			}
			if (!resultData.isNull("PubDate")) {
				course.setPubDate(resultData.getString("PubDate"));
			} else {
				course.setPubDate("");
			}
			if (!resultData.isNull("Source")) {
				course.setSource(resultData.getString("Source"));
			} else {
				course.setSource("");
			}
			if (!resultData.isNull("LessonTime")) {
				course.setLessonTime((float)resultData.getDouble("LessonTime"));
			} else {
				course.setLessonTime(0f);
			}
			if (!resultData.isNull("CreditHour")) {
				course.setCreditHour((float)resultData.getDouble("CreditHour"));
			} else {
				course.setCreditHour(0f);
			}
			if (!resultData.isNull("LearnType")) {
				course.setLearnType(resultData.getInt("LearnType"));
				// Keeps the value a valid index into courseTypeNames: with a three-name array, 5
				// or -1 becomes 0.
				if (course.getLearnType() < 0 || course.getLearnType() > MainNavConfig.courseTypeNames.length - 1) {
					course.setLearnType(0);
				}
			} else {
				course.setLearnType(0);
			}
			if (!resultData.isNull("LearnStatus")) {
				course.setLearnStatus(resultData.getInt("LearnStatus"));
				if (course.getLearnStatus() < 0 || course.getLearnStatus() > MainNavConfig.studyStatusNames.length - 1) {
					course.setLearnStatus(0);
				}
			} else {
				course.setLearnStatus(0);
			}
			if (!resultData.isNull("Favorites")) {
				course.setFavorites(resultData.getBoolean("Favorites"));
			} else {
				course.setFavorites(false);
			}
			// rows is read as a string and parsed again into an array. A missing rows key throws
			// after all course fields are set, which gives a course with no lessons.
			JSONArray jsonArr = new JSONArray(resultData.getString("rows"));
			for (int i = 0; i < jsonArr.length(); i++) {
				// An element that is not an object throws ClassCastException. That ends the loop,
				// but the lessons already added stay on the course.
				JSONObject obj = (JSONObject) jsonArr.get(i);
				Lesson lesson = new Lesson();
				lesson.setId(obj.getInt("ID"));
				lesson.setTitle(obj.getString("Title"));
				if (!obj.isNull("Content")) {
					lesson.setContent(obj.getString("Content"));
				} else {
					lesson.setContent("");
				}
				if (!obj.isNull("Video")) {
					lesson.setVideo(obj.getString("Video"));
				} else {
					lesson.setVideo("");
				}
				if (!obj.isNull("ThreeScreen")) {
					lesson.setThreeScreen(obj.getInt("ThreeScreen"));
				} else {
					lesson.setThreeScreen(0);
				}
				if (!obj.isNull("TimeLength")) {
					lesson.setTimeLength((float)obj.getDouble("TimeLength"));
				} else {
					lesson.setTimeLength(0f);
				}
				if (!obj.isNull("LessonTime")) {
					lesson.setLessonTime((float)obj.getDouble("LessonTime"));
				} else {
					lesson.setLessonTime(0f);
				}
				if (!obj.isNull("LearnStatus")) {
					lesson.setLearnStatus(obj.getInt("LearnStatus"));
				} else {
					lesson.setLearnStatus(0);
				}
				if (!obj.isNull("LearnPosition")) {
					lesson.setLearnPosition((float)obj.getDouble("LearnPosition"));
				} else {
					lesson.setLearnPosition(0f);
				}
				// Lessons are appended to the course's live list in array order.
				course.getLessons().add(lesson);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return course;
	}
}
