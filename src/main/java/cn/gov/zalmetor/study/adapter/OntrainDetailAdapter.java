/*
 * Shows a topic's course videos as three kinds of rows: a header row at position 0 with topic
 * details and progress, heading rows naming a course, and video rows with learning status and
 * progress. sortItems rewrites the shared item list in place. It groups every item after the first
 * by getId() and puts a synthetic heading before each group. getView depends on that shape:
 * position 0 is the header, a video id of 0 is a heading, and anything else is a video row.
 * Pictures start as the default drawable and are loaded by BitmapUtils.loadImage from the path
 * stored on the image view tag.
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
import cn.gov.zalmetor.study.model.TopicDetailResponse;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.view.MyProgressBar;
import com.tools.util.Strings;

import java.util.ArrayList;
import java.util.List;

public final class OntrainDetailAdapter extends ListItemAdapter<TopicDetailResponse> {

    public OntrainDetailAdapter( Context context){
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

        // Keeps the first item at index 0 and regroups the rest by getId(), with a heading row
        // before each group, in ascending id. An empty list is left unchanged.
        if(getData().getItems().size()>0) {

            // The first item is kept aside so it stays the header row, whatever its id.
            TopicDetailResponse.TopicCourse text = getData().getItems().get(0);

            getData().getItems().remove(0);

            // Collects, group by group, a heading followed by that group's items.
            List<TopicDetailResponse.TopicCourse> items = new ArrayList<TopicDetailResponse.TopicCourse>();

            // Each pass takes the smallest remaining id.
            while(getData().getItems().size()>0) {
                // Starting from the first remaining id and folding Math.min gives the smallest id;
                // for example, ids 9, 4, 6 give 4.
                int i = getData().getItems().get(0).getId();
                for(TopicDetailResponse.TopicCourse item : getData().getItems()) {
                    i = Math.min(i, item.getId());
                }
                // Counter for rows added to the current group. Only its zero value is checked, so
                // the heading is added just once.
                int o = 0;
                for(int j=0;j<getData().getItems().size();j++){
                    TopicDetailResponse.TopicCourse item = getData().getItems().get(j);

                    if(item.getId()==i) {

                        //每个课程前插入一个标题项
                        if (o == 0){
                            // The group key is getId(), but the heading title comes from
                            // getCourseTitle() of the group's first matching item. Video id 0
                            // marks it as a heading for getView.
                            TopicDetailResponse.TopicCourse text0 = new TopicDetailResponse.TopicCourse();
                            text0.setVideoTitle(item.getCourseTitle());
                            text0.setVideoId(0);
                            items.add(text0);
                            o++;
                        }

                        // The item is moved out of the source list. The j-- makes the loop re-read
                        // the index that the next item has shifted into after remove.
                        items.add(item);
                        getData().getItems().remove(j);
                        j--;
                        o++;
                    }
                }

                // At least the item holding the minimum id is removed on every pass, so the loop
                // always ends.
                if(!(getData().getItems().size()>0)){
                    break;
                }
            }

            // The list is rebuilt as header then groups; for example, H followed by ids 8, 2, 8
            // becomes H, heading 2, item, heading 8, item, item.
            getData().getItems().clear();

            getData().getItems().add(text);


            getData().getItems().addAll(items);
        }
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Any item after position 0 whose video id is 0 is drawn as a heading row.
        final TopicDetailResponse.TopicCourse cv = (TopicDetailResponse.TopicCourse) getData().getItems().get(position);

        // The header and heading branches inflate a new view every time and attach no ViewHolder
        // tag.
        if(position==0){

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.ontrain_detail_itemtitle, parent,false);

            ImageView logo = (ImageView) convertView.findViewById(R.id.ontrain_detail_itemtitle_logo);
            TextView  title = (TextView) convertView.findViewById(R.id.ontrain_detail_itemtitle_title);
            TextView  object = (TextView) convertView.findViewById(R.id.ontrain_detail_itemtitle_object);
            TextView  sponsor = (TextView) convertView.findViewById(R.id.ontrain_detail_itemtitle_sponsor);
            TextView  date = (TextView) convertView.findViewById(R.id.ontrain_detail_itemtitle_date);
            TextView  status = (TextView) convertView.findViewById(R.id.ontrain_detail_itemtitle_status);
            MyProgressBar learnProcess = (MyProgressBar) convertView.findViewById(R.id.ontrain_detail_itemtitle_learnprocess);

            title.setText(cv.getTopicTitle());
            object.setText(cv.getTargetObject());
            sponsor.setText(cv.getSponsor());
            date.setText(cv.getStartDate()+"~"+cv.getEndDate());
            // The state text from getState() is shown as is.
            status.setText(cv.getState());

            // The maximum is getVideoLen()*60 and the value is the learn position truncated to
            // int; a length of 45 gives a maximum of 1800*1.5, that is 2700.
            learnProcess.setMax(cv.getVideoLen()*60);
            learnProcess.setProgressValue((int) cv.getLearnPosition());

            // The header picture fills the parent's width, and its height is half the shorter
            // screen side; for example, 1080 gives a height of 540.
            logo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    AppConfig.getMinScreenSide()*2/4));
            logo.setImageResource(AppResources.DrawableIds.defaultImage);


            if (!Strings.isEmpty(cv.getLogo())) {
                logo.setTag(cv.getLogo());
                BitmapUtils.loadImage(context, logo);
            }
        }else if(cv.getVideoId() ==0){

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.ontrain_detail_itemtag, parent, false);

            (( TextView ) convertView.findViewById (R.id.ontrain_detail_itemtag_title)).setText("课程名称:" + cv.getVideoTitle());

        }else {
            // convertView is reused only if its tag is a ViewHolder. Header and heading views have
            // none, so a fresh video row is inflated.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null) {
                holder = new ViewHolder();

                convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.ontrain_detail_item, parent, false);

                holder.logo = (ImageView) convertView.findViewById(R.id.ontrain_detail_item_logo);
                holder.title = (TextView) convertView.findViewById(R.id.ontrain_detail_item_title);
                holder.learnStatus = (TextView) convertView.findViewById(R.id.ontrain_detail_item_learnstatus);
                holder.learnProcess = (MyProgressBar) convertView.findViewById(R.id.ontrain_detail_item_learnprocess);
                convertView.setTag(holder);
            }

            holder.title.setText(cv.getVideoTitle());
            // getLearnStatus() indexes MainNavConfig.studyStatusHtml and must lie within that
            // array. Html.fromHtml renders the chosen snippet.
            holder.learnStatus.setText(Html.fromHtml("学习状态:" + MainNavConfig.studyStatusHtml[cv.getLearnStatus()]));

            holder.learnProcess.setMax(cv.getVideoLen()*60);
            holder.learnProcess.setProgressValue((int) cv.getLearnPosition());

            // The default picture is set before any load so a recycled row never shows the
            // previous video's image.
            holder.logo.setImageResource(AppResources.DrawableIds.defaultImage);

            if (!Strings.isEmpty(cv.getVideoPic())) {
                holder.logo.setTag(cv.getVideoPic());
                BitmapUtils.loadImage(context, holder.logo);
            }

            convertView.setBackgroundResource(R.drawable.list_item_xml);

        }
        return convertView;
    }
}
