/*
 * Builds a LessonListResponse from the "rows" array of the response entry, one Lesson per element,
 * with createPage and processPage pairing the page type to this parser. ID and Title must be
 * present, and other fields default to 0 or the empty string. Two integer codes are clamped so
 * they stay within the indices of name tables in MainNavConfig. Any exception stops the loop,
 * keeps the rows parsed so far and is only printed.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LessonListParser extends PageLoader {

	public LessonListParser(Context context) {
		super(context);
	}
	
	@Override
	protected final Page createPage() {
		return new LessonListResponse();
	}
	
	@Override
	protected final Page processPage(Page page) {
		return parseLessons((LessonListResponse)page);
	}
	
	private static LessonListResponse parseLessons(LessonListResponse lessons) {
		try{
			JSONArray items = lessons.getEntry().getDataArray("rows");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				LessonListResponse.Lesson lesson = new LessonListResponse.Lesson();
				lesson.setId(item.getInt("ID"));
				lesson.setTitle(item.getString("Title"));
				if(!item.isNull("Logo"))
					lesson.setLogo(item.getString("Logo"));
				else
					lesson.setLogo("");
				if(!item.isNull("PubDate"))
					lesson.setPubDate(item.getString("PubDate"));
				else
					lesson.setPubDate("");
				if(!item.isNull("Source"))
					lesson.setSource(item.getString("Source"));
				else
					lesson.setSource("");
				// Durations and credit are read as doubles and narrowed to float.
				if(!item.isNull("TimeLength"))
					lesson.setTimeLength((float)item.getDouble("TimeLength"));
				else
					lesson.setTimeLength(0);
				if(!item.isNull("LessonTime"))
					lesson.setLessonTime((float)item.getDouble("LessonTime"));
				else
					lesson.setLessonTime(0);
				if(!item.isNull("CreditHour"))
					lesson.setCreditHour((float)item.getDouble("CreditHour"));
				else
					lesson.setCreditHour(0);
				if(!item.isNull("FormatType"))
					lesson.setFormatType(item.getInt("FormatType"));
				else
					lesson.setFormatType(0);
				if(!item.isNull("LearnType")) {
					lesson.setLearnType(item.getInt("LearnType"));
					// Keeps LearnType within the indices of MainNavConfig.courseTypeNames. With a
					// four-entry table, -1 or 4 become 0, while 0 to 3 are kept.
					if(lesson.getLearnType()<0||lesson.getLearnType()>MainNavConfig.courseTypeNames.length-1)
						lesson.setLearnType(0);
				} else
					lesson.setLearnType(0);
				if(!item.isNull("LearnStatus")) {
					lesson.setLearnStatus(item.getInt("LearnStatus"));
					// Applies the same clamp to LearnStatus against
					// MainNavConfig.studyStatusNames, so a status outside that table's indices is
					// stored as 0.
					if(lesson.getLearnStatus()<0||lesson.getLearnStatus()>MainNavConfig.studyStatusNames.length-1)
						lesson.setLearnStatus(0);
				} else
					lesson.setLearnStatus(0);
				
				lessons.addItem(lesson);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return lessons;
	}
}
