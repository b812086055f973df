/*
 * Parses a topic's detail response into a TopicDetailResponse. Each element of the entry's "rows"
 * array becomes a TopicCourse, with 0 or empty-string defaults. When the top-level ID is positive,
 * a summary TopicCourse describing the topic itself is put in front. createPage supplies the
 * response type that processPage casts back before parsing, and any exception is printed and the
 * page is returned as far as it got.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicDetailParser extends PageLoader {

	public TopicDetailParser(Context context) {
		super(context);
	}
	
	@Override
	protected final Page createPage() {
		return new TopicDetailResponse();
	}
	
	@Override
	protected final Page processPage(Page page) {
		return parseTopicDetail((TopicDetailResponse)page);
	}
	
	private static TopicDetailResponse parseTopicDetail(TopicDetailResponse topicDetail) {
		try{
			JSONArray items = topicDetail.getEntry().getDataArray("rows");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				TopicDetailResponse.TopicCourse course = new TopicDetailResponse.TopicCourse();
				if(!item.isNull("CourseID"))
					course.setId(item.getInt("CourseID"));
				else
					course.setId(0);
				if(!item.isNull("CourseTitle"))
					course.setCourseTitle(item.getString("CourseTitle"));
				else
					course.setCourseTitle("");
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
				if(!item.isNull("VideoContent"))
					course.setVideoContent(item.getString("VideoContent"));
				else
					course.setVideoContent("");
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
				
				topicDetail.addItem(course);
			}
			
			// A zero or negative ID means no topic header, so only course rows are returned.
			int id = topicDetail.getEntry().getDataInt("ID");
			if(id>0) {
				// The summary fills the topic fields Logo through State, which course rows leave
				// null, while its course fields keep their defaults of 0 and null.
				TopicDetailResponse.TopicCourse summary = new TopicDetailResponse.TopicCourse();
				summary.setLogo(topicDetail.getEntry().getDataString("Logo"));
				summary.setTopicTitle(topicDetail.getEntry().getDataString("Title"));
				summary.setTargetObject(topicDetail.getEntry().getDataString("Object"));
				summary.setSponsor(topicDetail.getEntry().getDataString("Sponsor"));
				summary.setStartDate(topicDetail.getEntry().getDataString("StartDate"));
				summary.setEndDate(topicDetail.getEntry().getDataString("EndDate"));
				summary.setState(topicDetail.getEntry().getDataString("State"));
				// The totals cover only the course rows, since the summary is added afterwards.
				// Rows with VideoLen 600 and 900 and LearnPosition 120 and 0 give 1500 and 120.
				for(TopicDetailResponse.TopicCourse topics : topicDetail.getItems()) {
					summary.setVideoLen(summary.getVideoLen()+topics.getVideoLen());
					summary.setLearnPosition(summary.getLearnPosition()+topics.getLearnPosition());
				}
				
				// Putting it first means index 0 holds the topic header whenever ID is positive.
				topicDetail.addItemFirst(summary);
			}	
		}catch(Exception e) {
			e.printStackTrace();
		}
		return topicDetail;
	}
}
