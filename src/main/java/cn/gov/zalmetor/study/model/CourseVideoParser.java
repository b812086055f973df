/*
 * Turns a course-video JSON response into a CourseVideoResponse page of CourseVideo rows, which
 * may be headed by a summary row for the whole topic. createPage supplies the empty response, and
 * processPage casts the page it receives back to that type and fills it from the "rows" array read
 * through getEntry. A page of another type would throw ClassCastException outside the try block.
 * In each row, a field that is null or absent falls back to 0 or the empty string.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.tools.util.Rounder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CourseVideoParser extends PageLoader {

	public CourseVideoParser(Context context) {
		super(context);
	}
	
	@Override
	protected final Page createPage() {
		return new CourseVideoResponse();
	}
	
	@Override
	protected final Page processPage(Page page) {
		return parseCourseVideos((CourseVideoResponse)page);
	}
	
	/**
	 * Any exception, such as a missing "rows" array or a value of the wrong type, is caught and
	 * printed. Rows added before the failure stay on the page, the summary row is skipped, and the
	 * partial page is still returned.
	 */
	private static CourseVideoResponse parseCourseVideos(CourseVideoResponse courseVideos) {
		try{
			JSONArray items = courseVideos.getEntry().getDataArray("rows");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				CourseVideoResponse.CourseVideo course = new CourseVideoResponse.CourseVideo();
				if(!item.isNull("CourseID"))
					course.setCourseId(item.getInt("CourseID"));
				else
					course.setCourseId(0);
				if(!item.isNull("CourseTitle"))
					course.setCourseTitle(item.getString("CourseTitle"));
				else
					course.setCourseTitle("");
				if(!item.isNull("CreditHour"))
					course.setCreditHour((float)item.getDouble("CreditHour"));
				else
					course.setCreditHour(0);
				if(!item.isNull("VideoId"))
					course.setVideoId(item.getInt("VideoId"));
				else
					course.setVideoId(0);
				if(!item.isNull("VideoPic"))
					course.setVideoPic(item.getString("VideoPic"));
				else
					course.setVideoPic("");
				if(!item.isNull("VideoTitle"))
					course.setVideoTitle(item.getString("VideoTitle"));
				else
					course.setVideoTitle("");
				if(!item.isNull("VideoFile"))
					course.setVideoFile(item.getString("VideoFile"));
				else
					course.setVideoFile("");
				if(!item.isNull("VideoLen"))
					course.setVideoLen(item.getInt("VideoLen"));
				else
					course.setVideoLen(0);
				if(!item.isNull("ThreeScreen"))
					course.setThreeScreen(item.getInt("ThreeScreen"));
				else
					course.setThreeScreen(0);
				if(!item.isNull("LearnStatus"))
					course.setLearnStatus(item.getInt("LearnStatus"));
				else
					course.setLearnStatus(0);
				if(!item.isNull("LearnPosition"))
					course.setLearnPosition((float)item.getDouble("LearnPosition"));
				else
					course.setLearnPosition(0);
				if(!item.isNull("LearnText"))
					course.setLearnText(item.getString("LearnText"));
				else
					course.setLearnText("");
				
				courseVideos.addItem(course);
			}
			
			// A positive top-level ID adds a summary row; zero or negative leaves only the parsed
			// rows.
			int id = courseVideos.getEntry().getDataInt("ID");
			if(id>0) {
				CourseVideoResponse.CourseVideo summary = new CourseVideoResponse.CourseVideo();
				summary.setVideoId(0);
				summary.setVideoPic(courseVideos.getEntry().getDataString("PicFile"));
				summary.setVideoTitle(courseVideos.getEntry().getDataString("Title"));
				// The summary sums every row's VideoLen and LearnPosition and totals all credit
				// hours, but counts as learned only rows with LearnStatus 3. For rows with credit
				// 1.5 (status 3) and 2.0 (status 1), total is 3.5 and learned is 1.5, and both
				// pass through Rounder.round2 into the text.
				float credit = 0,total=0;
				for(CourseVideoResponse.CourseVideo courseVideo : courseVideos.getItems()) {
					summary.setVideoLen(summary.getVideoLen()+courseVideo.getVideoLen());
					summary.setLearnPosition(summary.getLearnPosition()+courseVideo.getLearnPosition());
					total+=courseVideo.getCreditHour();
					if(courseVideo.getLearnStatus()==3)
						credit+=courseVideo.getCreditHour();
				}
				// The text reads, in Chinese, as the topic's total credit followed by the credit
				// already learned.
				summary.setLearnText("该专题总学分："+Rounder.round2(total)+"分，已学："+Rounder.round2(credit)+"分");
				
				// Added after the loop, so it is not counted in its own sums, and placed first so
				// the summary sits ahead of the rows.
				courseVideos.addItemFirst(summary);
			}	
		}catch(Exception e) {
			e.printStackTrace();
		}
		return courseVideos;
	}
}
