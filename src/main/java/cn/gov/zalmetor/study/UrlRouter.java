package cn.gov.zalmetor.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.gov.zalmetor.study.activity.CourseCommentActivity;
import cn.gov.zalmetor.study.activity.CourseDetailActivity;
import cn.gov.zalmetor.study.activity.CourseFileActivity;
import cn.gov.zalmetor.study.activity.CourseLeaveActivity;
import cn.gov.zalmetor.study.activity.CourseLeaveApplyActivity;
import cn.gov.zalmetor.study.activity.CourseNoteFragmentActivity;
import cn.gov.zalmetor.study.activity.CourseQuestionActivity;
import cn.gov.zalmetor.study.activity.CourseSearchActivity;
import cn.gov.zalmetor.study.activity.CourseUserActivity;
import cn.gov.zalmetor.study.activity.LearnStudyActivity;
import cn.gov.zalmetor.study.activity.LessonCommentActivity;
import cn.gov.zalmetor.study.activity.LessonDetailFragmentActivity;
import cn.gov.zalmetor.study.activity.LessonSearchActivity;
import cn.gov.zalmetor.study.activity.LessonSubjectDetailActivity;
import cn.gov.zalmetor.study.activity.MainFragmentActivity;
import cn.gov.zalmetor.study.activity.NotiActivity;
import cn.gov.zalmetor.study.activity.OntrainActivity;
import cn.gov.zalmetor.study.activity.OntrainDetailActivity;
import cn.gov.zalmetor.study.activity.QrcodeSignActivity;
import cn.gov.zalmetor.study.activity.SubjectActivity;
import cn.gov.zalmetor.study.activity.SubjectDetailActivity;
import cn.gov.zalmetor.study.activity.SubjectDetailQrcodeActivity;
import cn.gov.zalmetor.study.activity.SysActivity;
import cn.gov.zalmetor.study.activity.SysUserActivity;
import cn.gov.zalmetor.study.activity.SysUserInfoActivity;
import cn.gov.zalmetor.study.activity.SysUserOnlineActivity;
import cn.gov.zalmetor.study.activity.SysUserScoreActivity;
import cn.gov.zalmetor.study.activity.TeacherFragmentActivity;
import cn.gov.zalmetor.study.activity.TeacherQrcodeActivity;
import cn.gov.zalmetor.study.activity.TeacherSignFragmentActivity;
import cn.gov.zalmetor.study.activity.TzWebActivity;
import cn.gov.zalmetor.study.activity.UserJkmActivity;
import cn.gov.zalmetor.study.activity.UserLoginActivity;
import cn.gov.zalmetor.study.activity.UserLoginsmsActivity;
import cn.gov.zalmetor.study.activity.UserPwdfindActivity;
import cn.gov.zalmetor.study.activity.UserPwdmodiActivity;
import cn.gov.zalmetor.study.activity.WelcomeActivity;
import cn.gov.zalmetor.study.model.TrainingListResult;

import com.tools.util.Strings;
import com.tools.util.Values;
import com.tools.util.UrlParams;
import com.galvalix.net.ResultFactory;
import com.galvalix.net.UrlUtils;
import com.galvalix.app.PageLauncher;
import com.galvalix.app.UiHelper;
import com.galvalix.app.ActivityHelper;
import com.galvalix.v.activity.MyAboutActivity;

/**
 * Overrides both load overloads of PageLauncher and holds no state of its own, so every call
 * depends only on its arguments.
 */
public final class UrlRouter extends PageLauncher {

    @Override
    public final void load(Context context, ResultFactory.Result result, boolean newTask) {

        Intent it;
        Bundle bnd;

        // The four module prefixes do not overlap one another ("lessondetail" and
        // "lessonsubjectdetail" already differ after "lesson"), so at most one inner branch runs
        // and their order does not matter.
        if (result.getData().startsWith("module://")) {
            if (result.getData().startsWith("module://notilist")) {
                load(context, "noti", getTitle(result), null, newTask);
            } else if (result.getData().startsWith("module://notidetail")) {
                int id = Values.parseIntOrDefault(UrlParams.getQueryParam(result.getData(), "id"), 0);
                load(context, "noti_detail", getTitle(result), new Object[]{id}, newTask);
            } else if (result.getData().startsWith("module://lessondetail")) {
                int id = Values.parseIntOrDefault(UrlParams.getQueryParam(result.getData(), "id"), 0);
                load(context, "lesson_detail", getTitle(result), new Object[]{id}, newTask);
            } else if (result.getData().startsWith("module://lessonsubjectdetail")) {
                int id = Values.parseIntOrDefault(UrlParams.getQueryParam(result.getData(), "id"), 0);
                load(context, "lesson_subject_detail", getTitle(result), new Object[]{id}, newTask);
            }
        }

        else if (UrlUtils.isHttpUrl(result.getData())) {
            it = new Intent(context, TzWebActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a context
            // that is not an Activity. Callers signal that case through newTask.
            if (newTask) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            bnd = new Bundle();
            // The whole result object goes into the extras under "ExtrasBase", not only its URL.
            // Its class therefore has to be Serializable for putSerializable to accept it.
            bnd.putSerializable("ExtrasBase", result);
            it.putExtras(bnd);
            context.startActivity(it);
        }

        else {
            // The title from getTitle is copied into the result's message before the result is
            // handed on. Then newTask picks between opening the link in a new task or in the
            // current one.
            result.setMessage(getTitle(result));
            if (newTask) {
                ActivityHelper.openLink(context, result);
            } else {
                ActivityHelper.openLinkInCurrentTask(context, result);
            }
        }
    }

    /**
     * Each page key is tested with its own if rather than else-if; since all keys are distinct,
     * only one branch runs per call, and an unknown key opens nothing. Branches that read
     * params[0] need a non-null array whose first element has the type cast there. That is an
     * Integer for most keys, a TrainingItem for course_detail and a String for course_web;
     * otherwise the index or cast throws.
     */
    @Override
    public final void load(Context context, String pager, String title, Object[] params, boolean newTask) {

        Intent it;
        Bundle bnd;

        // Casts context to Activity and finishes it right after starting MainFragmentActivity. It
        // must therefore be called from an Activity, and the caller leaves the back stack.
        if (pager.equals("main")) {
            ActivityHelper.startActivity(context, MainFragmentActivity.class);
            ActivityHelper.finishActivity((Activity) context);
        }

        /**
         * User
         */
        if (pager.equals("user_login")) {
            ActivityHelper.startActivity(context, UserLoginActivity.class);
        }
        if (pager.equals("user_loginsms")) {
            ActivityHelper.startActivity(context, UserLoginsmsActivity.class);
        }
        if (pager.equals("user_pwdfind")) {
            ActivityHelper.startActivity(context, UserPwdfindActivity.class);
        }
        if (pager.equals("user_pwdmodi")) {
            ActivityHelper.startActivity(context, UserPwdmodiActivity.class);
        }
        if (pager.equals("user_jkm")) {
            ActivityHelper.startActivity(context, UserJkmActivity.class);
        }
        if (pager.equals("user_info")) {
        }

        /**
         * Lesson
         */
        if (pager.equals("lesson_search")) {
            ActivityHelper.startActivity(context, LessonSearchActivity.class);
        }
        if (pager.equals("lesson_detail")) {
            it = new Intent(context, LessonDetailFragmentActivity.class);
            if (newTask) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            bnd = new Bundle();
            bnd.putInt("lessonid", (int) params[0]);
            it.putExtras(bnd);
            context.startActivity(it);
        }
        if (pager.equals("lesson_subject_detail")) {
            bnd = new Bundle();
            bnd.putInt("id", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, LessonSubjectDetailActivity.class, bnd);
        }
        if (pager.equals("lesson_comment")) {
            ActivityHelper.startActivity(context, LessonCommentActivity.class);
        }

        /**
         * Course
         */
        if (pager.equals("course_search")) {
            ActivityHelper.startActivity(context, CourseSearchActivity.class);
        }
        if (pager.equals("course_detail")) {
            bnd = new Bundle();
            // This key carries a whole TrainingItem serialized under "CourseListViewDataItem"
            // instead of an id.
            bnd.putSerializable("CourseListViewDataItem", (TrainingListResult.TrainingItem) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseDetailActivity.class, bnd);
        }
        if (pager.equals("course_note")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseNoteFragmentActivity.class, bnd);
        }
        // Opens the same activity as course_note, adding an "index" extra of 1 to the courseid.
        if (pager.equals("course_noteschedule")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            bnd.putInt("index", 1);
            ActivityHelper.startActivityWithExtras(context, CourseNoteFragmentActivity.class, bnd);
        }
        if (pager.equals("course_file")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseFileActivity.class, bnd);
        }
        // Reuses CourseFileActivity with an extra "type" of 2. The course_file key sends no type
        // extra at all.
        if (pager.equals("course_photo")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            bnd.putInt("type", 2);
            ActivityHelper.startActivityWithExtras(context, CourseFileActivity.class, bnd);
        }
        if (pager.equals("course_user")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseUserActivity.class, bnd);
        }
        if (pager.equals("course_comment")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseCommentActivity.class, bnd);
        }
        if (pager.equals("course_question")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseQuestionActivity.class, bnd);
        }
        if (pager.equals("course_leave")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseLeaveActivity.class, bnd);
        }
        if (pager.equals("course_leave_apply")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, CourseLeaveApplyActivity.class, bnd);
        }
        // Started for a result with request code 1001, while subject_detail_qrcodesign opens the
        // same QrcodeSignActivity with 1002. The caller's onActivityResult can tell the two scans
        // apart by code. Context must be an Activity.
        if (pager.equals("course_qrcodesign")) {
            ActivityHelper.startActivityForResult((Activity) context, QrcodeSignActivity.class, 1001);
        }
        // Delegates to the inherited three-argument load, passing the title and the String held in
        // params[0].
        if (pager.equals("course_web")) {
            load(context, title, (String) params[0]);
        }

        /**
         * Teacher
         */
        if (pager.equals("teacher")) {
            // All three teacher keys cast context to Activity, so calling them with any other
            // Context throws ClassCastException.
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras((Activity) context, TeacherFragmentActivity.class, bnd);
        }
        if (pager.equals("teacher_qrcode")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras((Activity) context, TeacherQrcodeActivity.class, bnd);
        }
        if (pager.equals("teacher_sign")) {
            bnd = new Bundle();
            bnd.putInt("courseid", (int) params[0]);
            ActivityHelper.startActivityWithExtras((Activity) context, TeacherSignFragmentActivity.class, bnd);
        }

        /**
         * Ontrain
         */
        if (pager.equals("ontrain")) {
            ActivityHelper.startActivity(context, OntrainActivity.class);
        }
        if (pager.equals("ontrain_detail")) {
            bnd = new Bundle();
            bnd.putInt("id", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, OntrainDetailActivity.class, bnd);
        }

        /**
         * Subject
         */
        if (pager.equals("subject")) {
            ActivityHelper.startActivity(context, SubjectActivity.class);
        }
        if (pager.equals("subject_detail")) {
            bnd = new Bundle();
            bnd.putInt("id", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, SubjectDetailActivity.class, bnd);
        }
        if (pager.equals("subject_detail_qrcodesign")) {
            ActivityHelper.startActivityForResult((Activity) context, QrcodeSignActivity.class, 1002);
        }
        if (pager.equals("subject_detail_qrcode")) {
            bnd = new Bundle();
            bnd.putInt("subjectid", (int) params[0]);
            ActivityHelper.startActivityWithExtras(context, SubjectDetailQrcodeActivity.class, bnd);
        }

        /**
         * Noti
         */
        if (pager.equals("noti")) {
            // Carries no extras, so the notification screen gets nothing beyond the optional
            // NEW_TASK flag.
            it = new Intent(context, NotiActivity.class);
            if (newTask) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(it);
        }
        if (pager.equals("noti_detail")) {
        }

        /**
         * Learn
         */
        if (pager.equals("learn_study")) {
            // Like the sys keys below, this starts the activity directly without the NEW_TASK
            // flag, regardless of newTask, so it needs an Activity context.
            context.startActivity(new Intent(context, LearnStudyActivity.class));
        }

        /**
         * Setting
         */
        if (pager.equals("about")) {
            context.startActivity(new Intent(context, MyAboutActivity.class));
        }

        /**
         * Sys
         */
        if (pager.equals("sys")) {
            context.startActivity(new Intent(context, SysActivity.class));
        }
        if (pager.equals("sys_user")) {
            context.startActivity(new Intent(context, SysUserActivity.class));
        }
        // Opens the same SysUserActivity as sys_user but adds a fixed "id" extra of 1 instead of a
        // value from params.
        if (pager.equals("sys_usergwy")) {
            bnd = new Bundle();
            bnd.putInt("id", 1);
            it = new Intent(context, SysUserActivity.class);
            it.putExtras(bnd);
            context.startActivity(it);
        }
        // Here and in sys_userscore the id comes from params[0] as an Integer, under the same "id"
        // key that sys_usergwy fills with a constant.
        if (pager.equals("sys_userinfo")) {
            bnd = new Bundle();
            bnd.putInt("id", (int) params[0]);
            it = new Intent(context, SysUserInfoActivity.class);
            it.putExtras(bnd);
            context.startActivity(it);
        }
        if (pager.equals("sys_useronline")) {
            context.startActivity(new Intent(context, SysUserOnlineActivity.class));
        }
        if (pager.equals("sys_userscore")) {
            bnd = new Bundle();
            bnd.putInt("id", (int) params[0]);
            it = new Intent(context, SysUserScoreActivity.class);
            it.putExtras(bnd);
            context.startActivity(it);
        }

    }

    /**
     * Shows nothing when msg is null or empty as judged by Strings.isEmpty, so callers can pass a
     * server message straight through.
     */
    public static void showToast(Activity context, String msg) {
        if(!Strings.isEmpty(msg)) {
            UiHelper.showShortToast(context, msg);
        }
    }

    /**
     * This and the three helpers that follow each show a short toast with a fixed string resource
     * and need only a Context.
     */
    public static void showNoNetwork(Context context) {
        UiHelper.showShortToast(context, context.getString(R.string.request_netclose));
    }

    public static void showRequestError(Context context) {
        UiHelper.showShortToast(context, context.getString(R.string.request_neterror));
    }

    public static void showDataError(Context context) {
        UiHelper.showShortToast(context, context.getString(R.string.request_datainvalid));
    }

    public static void showNoMoreData(Context context) {
        UiHelper.showShortToast(context, context.getString(R.string.request_nomore));
    }

    public static void showNoNewData(Context context) {
        UiHelper.showShortToast(context, context.getString(R.string.request_noneed));
    }

    /**
     * Always shows msg as a long toast. For code 1001 it also logs out through
     * MainNavConfig.session, starts WelcomeActivity and then finishes the current activity, so the
     * welcome screen is launched before the caller closes.
     */
    public static void showServerMessage(Activity context, int code, String msg) {

        if(code == 1001){
            UiHelper.showLongToast(context, msg);
            MainNavConfig.session.logout();
            ActivityHelper.startActivity(context, WelcomeActivity.class);
            ActivityHelper.finishActivity(context);
        }

        else{
            UiHelper.showLongToast(context, msg);
        }
    }

}
