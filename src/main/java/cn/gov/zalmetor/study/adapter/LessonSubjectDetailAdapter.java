/*
 * Shows a course video list as three kinds of rows: a header row at position 0 with its picture
 * and progress, heading rows that name a course, and video rows with learning status and progress.
 * sortItems reorders the shared item list in place into that shape. getView then picks the row
 * kind from the position, and treats a video id of 0 as a heading. Heading rows exist only after
 * sortItems has run on the loaded data.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.CourseVideoResponse;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.view.MyProgressBar;
import com.tools.util.Strings;

import java.util.ArrayList;
import java.util.List;

public final class LessonSubjectDetailAdapter extends ListItemAdapter<CourseVideoResponse> {

    public LessonSubjectDetailAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public ImageView logo;
        public TextView  title;
        public TextView learnStatus;
        public MyProgressBar learnProcess;
    }

    //排序
    public final void sortItems(){

        // Keeps the first item at index 0 and regroups the rest by course id, with a heading row
        // before each course's videos, in ascending course id. An empty list is left as it is.
        if(getData().getItems().size()>0) {

            // The first item is held aside so it stays the header row, whatever its course id.
            CourseVideoResponse.CourseVideo text = getData().getItems().get(0);

            getData().getItems().remove(0);

            // The output is built in order: a heading, then that course's videos, repeated for
            // each course.
            List<CourseVideoResponse.CourseVideo> items = new ArrayList<CourseVideoResponse.CourseVideo>();

            // Each pass takes the smallest remaining course id.
            while(getData().getItems().size()>0) {

                // Seeding with the first remaining id and folding Math.min over all items gives
                // the smallest id. For example, ids 7, 3, 7, 5 give 3.
                int i = getData().getItems().get(0).getCourseId();
                for(CourseVideoResponse.CourseVideo item : getData().getItems()) {
                    i = Math.min(i, item.getCourseId());
                }

                // Counts rows added for the current course. Only its zero value is tested, so the
                // heading is inserted once, before the first match.
                int o = 0;

                for(int j=0;j<getData().getItems().size();j++){

                    CourseVideoResponse.CourseVideo item = getData().getItems().get(j);

                    if(item.getCourseId()==i) {

                        //每个课程前插入一个标题项
                        if (o == 0){
                            // The heading is a new item whose title is the course title and whose
                            // video id is 0. getView draws any item with video id 0 as a heading.
                            CourseVideoResponse.CourseVideo text0 = new CourseVideoResponse.CourseVideo();
                            text0.setVideoTitle(item.getCourseTitle());
                            text0.setVideoId(0);
                            items.add(text0);
                            o++;
                        }

                        // Matching items move out of the source list. The j-- offsets the shift
                        // caused by remove. With ids 3, 3, removing index 0 moves the second 3 to
                        // index 0, and j-- makes the loop read index 0 again.
                        items.add(item);
                        getData().getItems().remove(j);
                        j--;
                        o++;
                    }
                }

                // Each pass removes at least the item holding the minimum id, so the source list
                // shrinks every pass and the loop ends.
                if(!(getData().getItems().size()>0)){
                    break;
                }
            }

            // The source list is empty at this point and is rebuilt as header plus grouped rows.
            // For example, H followed by course ids 5, 3, 5 becomes H, heading 3, video, heading
            // 5, video, video.
            getData().getItems().clear();

            getData().getItems().add(text);

            getData().getItems().addAll(items);
        }
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final CourseVideoResponse.CourseVideo cv = (CourseVideoResponse.CourseVideo) getData().getItems().get(position);

        // Header and heading rows inflate a fresh view on every call and set no ViewHolder tag, so
        // they never reuse convertView.
        if(position==0){

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.lesson_subject_detail_itemtitle, parent,false);

            ImageView logo = (ImageView) convertView.findViewById(R.id.lesson_subject_detail_itemtitle_logo);
            TextView  title = (TextView) convertView.findViewById(R.id.lesson_subject_detail_itemtitle_title);
            MyProgressBar learnProcess = (MyProgressBar) convertView.findViewById(R.id.lesson_subject_detail_itemtitle_learnprocess);
            TextView  learnText = (TextView) convertView.findViewById(R.id.lesson_subject_detail_itemtitle_learntext);

            title.setText(cv.getVideoTitle());

            // The bar maximum is getVideoLen()*60, and its value is the learn position truncated
            // to int. For example, a length of 30 gives a maximum of 1800.
            learnProcess.setMax(cv.getVideoLen()*60);
            learnProcess.setProgressValue((int) cv.getLearnPosition());

            learnText.setText(cv.getLearnText());

            // The header picture is as wide as the shorter screen side and half as tall; for
            // example, 720 gives 720 by 360. loadImageSized later reads this size back from the
            // layout params.
            logo.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.getMinScreenSide(),
                    AppConfig.getMinScreenSide()*2/4));
            logo.setImageResource(AppResources.DrawableIds.defaultImage);

            if (!Strings.isEmpty(cv.getVideoPic())) {
                logo.setTag(cv.getVideoPic());
                BitmapUtils.loadImageSized(context, logo,
                        logo.getLayoutParams().width,logo.getLayoutParams().height);
            }
        }else if(cv.getVideoId() ==0){
            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.lesson_subject_detail_itemtag, parent, false);

            (( TextView ) convertView.findViewById (R.id.lesson_subject_detail_itemtag_title)).setText("课程名称:" + cv.getVideoTitle());

        }else {
            // convertView is reused only when its tag is a ViewHolder. Views from header or
            // heading rows get no tag here, so holder stays null and a new view is inflated.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null) {
                holder = new ViewHolder();

                convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.lesson_subject_detail_item, parent, false);

                holder.logo = (ImageView) convertView.findViewById(R.id.lesson_subject_detail_item_logo);
                holder.title = (TextView) convertView.findViewById(R.id.lesson_subject_detail_item_title);
                holder.learnStatus = (TextView) convertView.findViewById(R.id.lesson_subject_detail_item_learnstatus);
                holder.learnProcess = (MyProgressBar) convertView.findViewById(R.id.lesson_subject_detail_item_learnprocess);
                convertView.setTag(holder);
            }

            holder.title.setText(cv.getVideoTitle());
            // The learn status is used as an index into MainNavConfig.studyStatusHtml, so it must
            // lie within that array. The chosen snippet is rendered by Html.fromHtml.
            holder.learnStatus.setText(Html.fromHtml("学习状态:" + MainNavConfig.studyStatusHtml[cv.getLearnStatus()]));

            holder.learnProcess.setMax(cv.getVideoLen()*60);
            holder.learnProcess.setProgressValue((int) cv.getLearnPosition());

            // The default image is set first so a recycled row does not keep the previous video's
            // picture.
            holder.logo.setImageResource(AppResources.DrawableIds.defaultImage);

            if (!Strings.isEmpty(cv.getVideoPic())) {
                holder.logo.setTag(cv.getVideoPic());
                BitmapUtils.loadImageSized(context, holder.logo,
                        holder.logo.getLayoutParams().width,holder.logo.getLayoutParams().height);
            }

            convertView.setBackgroundResource(R.drawable.list_item_xml);
        }
        return convertView;
    }
}
