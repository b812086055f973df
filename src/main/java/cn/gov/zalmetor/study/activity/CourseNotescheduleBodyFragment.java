/*
 * Renders the lessons of one schedule day as a vertical list of rows inside
 * course_noteschedule_body_block. All input comes from the arguments set by the schedule page: a
 * teacher flag, the id lists sign and leave, and course, a JSON array of lesson objects. Each
 * object becomes one row plus a divider, and each row shows or hides its sign and leave badges and
 * its evaluate button. Tapping evaluate opens a web page for that lesson's id, which is carried on
 * the button's tag.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.galvalix.app.ActivityHelper;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.CsvUtil;
import com.tools.util.Values;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseNotescheduleBodyFragment extends BaseFragment {

    private LinearLayout container;
    /**
     * 1 means the viewer is a teacher, which hides every evaluate button.
     */
    private int isTeacher = 0;
    /**
     * Lesson id list checked with CsvUtil.containsItem. A row's sign badge stays visible only when
     * its id is found; leave works the same way.
     */
    private String sign = "";
    private String leave = "";
    private String course = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.course_noteschedule_body_fragment, null);
        //绑定views
        this.container = (LinearLayout) v.findViewById(R.id.course_noteschedule_body_block);

        isTeacher = getArguments().getInt("isteacher");
        sign = getArguments().getString("sign");
        leave = getArguments().getString("leave");
        course = getArguments().getString("course");

        this.container.removeAllViews();
        try {
            // Any missing key or malformed JSON throws into the catch below, which stops the loop
            // and keeps rows already added, e.g. a bad third object leaves two rows.
            JSONArray array = new JSONArray(course);
            // An empty array leaves the container empty.
            if (array.length() == 0) {
                return v;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.getJSONObject(i);
                int id = jobj.getInt("ID");
                String name = jobj.getString("Name");
                String dateS = jobj.getString("StartTime");
                String dateE = jobj.getString("EndTime");
                String room = jobj.getString("Room");
                String ctype = jobj.getString("CType");
                String teachername = jobj.getString("TeacherName");
                int IsEvaluate = jobj.getInt("IsEvaluate");

                // Inflated with the container as parent but not attached, so the row gets the
                // container's layout params before addView.
                LinearLayout llayout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this.getActivity())
                        .inflate(R.layout.course_noteschedule_body_item, this.container, false);
                TextView lnamev = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_name);
                TextView ldatev = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_date);
                TextView lroomv = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_room);
                TextView lctypev = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_ctype);
                TextView lteachernamev = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_teachername);
                TextView lsign = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_sign);
                TextView lleave = (TextView) llayout.findViewById(R.id.course_noteschedule_body_item_leave);
                MyButtonTextView lratev = (MyButtonTextView) llayout.findViewById(R.id.course_noteschedule_body_item_evaluate);

                lnamev.setText(name);
                // Shown as start~end using the raw server strings.
                ldatev.setText(dateS + "~" + dateE);
                lroomv.setText(room);
                lctypev.setText(ctype);
                lteachernamev.setText(teachername);

                if (!CsvUtil.containsItem(sign, String.valueOf(id))) {
                    lsign.setVisibility(View.GONE);
                }

                if (!CsvUtil.containsItem(leave, String.valueOf(id))) {
                    lleave.setVisibility(View.GONE);
                }

                // The lesson id is stored on the tag under tag_first so the shared listener knows
                // which lesson was tapped.
                lratev.setTag(R.string.tag_first, id);
                lratev.setBackgroundDrawables(R.drawable.button_round_aide_xml, R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);
                lratev.setCheckedListener(itemClickListener);

                // Teachers never see the button. For others it shows only when IsEvaluate is
                // non-zero.
                if (isTeacher == 1) {
                    lratev.setVisibility(View.GONE);
                } else if (IsEvaluate == 0) {
                    lratev.setVisibility(View.GONE);
                }

                // add layout
                this.container.addView(llayout);

                // line item
                View view = ActivityHelper.getLayoutInflater((Context) this.getActivity()).inflate(R.layout.line_item, this.container, false);
                this.container.addView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return v;
    }

    //---------------------------------------------------------------
    //点击评价
    private FileActionView.CheckedChangeListener itemClickListener = new FileActionView.CheckedChangeListener() {
        @Override
        public final void onCheckedChanged(View view, boolean isChecked) {
            // The tag is read back with 0 as the default value.
            int itemId = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
            String url = MainNavConfig.apiConfig.buildUrl("train_courseevaluate", MainNavConfig.session.getSessionId(), itemId);
            // Builds the evaluation URL from the lesson id and the current session, and passes it
            // to the app helper to open the course_web page.
            MainNavConfig.appHelper.load(getActivity(), "course_web", "课程评价", new Object[]{url});
        }
    };


}
