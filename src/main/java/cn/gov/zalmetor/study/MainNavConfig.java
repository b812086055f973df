/*
 * Holds the app's static configuration: the five bottom-navigation tabs, labels for coded values,
 * and a registry that maps request keys to server URLs and query templates. The tab arrays are
 * parallel, so index i of each one describes the same tab. Creating apiConfig when this class is
 * first used also initializes ApiRequestRegistry, which reads the study.server system property
 * once to build its base URLs, and initParams then registers every request key through putParam.
 * ApiUrlHolder turns a raw response body, or the data of a Models.Result, into an
 * AppConfig.ApiResult by calling parse in its constructor.
 */
package cn.gov.zalmetor.study;

import cn.gov.zalmetor.study.activity.HomeFragment;
import cn.gov.zalmetor.study.activity.OtherFragment;
import cn.gov.zalmetor.study.activity.StudyFragment;
import cn.gov.zalmetor.study.activity.TrainFragment;
import cn.gov.zalmetor.study.activity.UserFragment;

import com.galvalix.app.AppConfig;
import com.tools.util.Models;

public final class MainNavConfig {

	/**
	 * The three shared instances are created once, in field order, during class initialization;
	 * being final, they cannot be replaced, so every caller reaches the same objects.
	 */
	public static final UserSession session = new UserSession();
	public static final UrlRouter appHelper = new UrlRouter();
	public static final ApiRequestRegistry apiConfig = new ApiRequestRegistry();

	// 导航页面的标签、图标等
	public static final String[] tabTags = { "home", "study", "train", "other",
			"user" };
	/**
	 * Tab order here must match tabTags, both icon arrays and tabFragments. With five entries
	 * each, index 0 is the home tab and index 4 the user centre, so adding a tab means inserting
	 * one element into all five arrays at the same position.
	 */
	public static final String[] tabTitles = { "首页", "在线学习", "脱产培训", "其他学习",
			"学员中心" };
	public static final int[] tabIcons = { R.drawable.main_nav_0,
			R.drawable.main_nav_1, R.drawable.main_nav_2, R.drawable.main_nav_3,
			R.drawable.main_nav_4 };
	/**
	 * Selected-state drawables, parallel to tabIcons: tab 2 shows main_nav_2 normally and
	 * main_nav_2_s when selected.
	 */
	public static final int[] tabIconsSelected = { R.drawable.main_nav_0_s,
			R.drawable.main_nav_1_s, R.drawable.main_nav_2_s,
			R.drawable.main_nav_3_s, R.drawable.main_nav_4_s };

	/**
	 * Class objects rather than instances; the index matches tabTags, so tabTags[1] "study" pairs
	 * with StudyFragment.
	 */
	public static final Class<?>[] tabFragments = { HomeFragment.class,
			StudyFragment.class, TrainFragment.class, OtherFragment.class,
			UserFragment.class };

	/**
	 * Seven names with 日 at index 0 and 六 at index 6, so a day number must be 0-based with Sunday
	 * first before lookup.
	 */
	public static final String[] weekdayNames = { "日", "一", "二", "三", "四", "五",
			"六" };
	/**
	 * Ten names; any code used as an index must lie in 0..9, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] districtNames = { "市直", "椒江", "黄岩", "路桥",
			"临海", "温岭", "玉环", "仙居", "三门", "天台" };
	/**
	 * Index 0 holds the unknown label, so real type codes start at 1: code 1 gives 必学 and code 2
	 * gives 选学.
	 */
	public static final String[] courseTypeNames = { "未知", "必学", "选学" };
	public static final String[] studyStatusNames = { "未知", "未学", "在学", "已学" };
	/**
	 * Same indices as studyStatusNames, but statuses 2 and 3 are wrapped in font tags so they
	 * render coloured when shown as HTML; indices 0 and 1 stay plain text.
	 */
	public static final String[] studyStatusHtml = { "未知", "未学",
			"<font color='#008000'>在学</font>", "<font color='blue'>已学</font>" };

	// 接口地址注册
	public static final class ApiRequestRegistry
			extends
				AppConfig.UrlBuilder {
		/**
		 * These base URLs are static fields set once, when ApiRequestRegistry is initialized
		 * during MainNavConfig's own initialization. study.server must therefore be set before
		 * that point, and changing it later has no effect. The property value is concatenated
		 * directly, so it needs a trailing slash: a value ending in "host/" gives "host/api/api/".
		 */
		private static String apiUrl = System.getProperty("study.server", "https://api.portal.example/") + "api/api/";
		/**
		 * Same property with a different path; mobApiUrl serves the sys_* JSP endpoints, and
		 * mobWebUrl on the next line serves the evaluation pages.
		 */
		private static String mobApiUrl = System.getProperty("study.server", "https://api.portal.example/") + "mob/api/";
		private static String mobWebUrl = System.getProperty("study.server", "https://api.portal.example/") + "mob/web/";

		/**
		 * Each putParam call pairs a request key with a full URL and a query template whose
		 * placeholders {0}, {1}, ... number the values in template order. Every template puts
		 * _sessionid at {0} except user_login, user_loginsms and user_pwdfind.
		 */
		@Override
		protected final void initParams() {
			setSalt("SALT_PLACEHOLDER");
			// 用户接口
			putParam("user_login", apiUrl + "user!login.action",
					"username={0}&password={1}&devicetype={2}&devicemodel={3}&deviceid={4}");
			// Like user_login, this entry has no _sessionid field; the step value comes first at
			// {0}, followed by mobile and code.
			putParam("user_loginsms", apiUrl + "user!loginsms.action",
					"step={0}&mobile={1}&code={2}&devicetype={3}&devicemodel={4}&deviceid={5}");
			putParam("user_pwdfind", apiUrl + "user!pwdfind.action",
					"step={0}&mobile={1}&code={2}");
			putParam("user_pwdmodi", apiUrl + "user!pwdmodi.action",
					"_sessionid={0}&password={1}&newpassword={2}");
			putParam("user_logout", apiUrl + "user!logout.action",
					"_sessionid={0}");
			putParam("user_info", apiUrl + "user!info.action",
					"_sessionid={0}");
			putParam("user_jkm", apiUrl + "user!jkm.action",
					"_sessionid={0}");
			putParam("user_jkm_upload", apiUrl + "user!jkmUpload.action",
					"_sessionid={0}&type={1}");

			// 在线学习接口
			putParam("study_list", apiUrl + "study!list.action",
					"_sessionid={0}&type={1}&skey={2}");
			putParam("study_detail", apiUrl + "study!detail.action",
					"_sessionid={0}&id={1}");
			putParam("study_detail_sfpa", apiUrl + "study!detail_sfpa.action",
					"_sessionid={0}&studydetailid={1}");
			putParam("study_detail_sfpb", apiUrl + "study!detail_sfpb.action",
					"_sessionid={0}&studydetailid={1}");
			// The playback record takes videoid, len and code at {1} to {3}, after the session.
			putParam("study_record", apiUrl + "study!record.action",
					"_sessionid={0}&videoid={1}&len={2}&code={3}");
			putParam("study_speciallist", apiUrl + "study!speciallist.action",
					"_sessionid={0}&skey={1}");
			putParam("study_specialdetail", apiUrl
					+ "study!specialdetail.action", "_sessionid={0}&id={1}");
			putParam("study_sort", apiUrl + "study!sort.action",
					"_sessionid={0}");
			putParam("study_coursecomment", apiUrl
					+ "study!coursecomment.action", "_sessionid={0}&id={1}");
			putParam("study_coursecommentadd", apiUrl
					+ "study!coursecommentadd.action",
					"_sessionid={0}&id={1}&content={2}");
			putParam("study_comment", apiUrl + "study!comment.action",
					"_sessionid={0}");

			/* 脱产培训接口 */
			putParam("train_list", apiUrl + "train!list.action",
					"_sessionid={0}&type={1}&skey={2}");
			putParam("train_detail", apiUrl + "train!detail.action",
					"_sessionid={0}&id={1}");
			putParam("train_notebook", apiUrl + "train!notebook.action",
					"_sessionid={0}&id={1}");
			// 脱产培训-课表接口
			putParam("train_courselist", apiUrl + "train!courselist.action",
					"_sessionid={0}&id={1}");
			// 脱产培训-学员接口
			putParam("train_userlist", apiUrl + "train!userlist.action",
					"_sessionid={0}&id={1}");
			// 脱产培训-学员详情接口
			putParam("train_userdetail", apiUrl + "train!userdetail.action",
					"_sessionid={0}&id={1}&userid={2}");
			// 脱产培训-教师接口
			putParam("train_teacherlist", apiUrl + "train!teacherlist.action",
					"_sessionid={0}&id={1}");
			putParam("train_filelist", apiUrl + "train!filelist.action",
					"_sessionid={0}&id={1}&type={2}");
			putParam("train_fileadd", apiUrl + "train!fileadd.action",
					"_sessionid={0}&id={1}");
			// 脱产培训-评论接口
			putParam("train_commentlist",
					apiUrl + "train!commentlist.action",
					"_sessionid={0}&id={1}");
			// 脱产培训评论-新增
			putParam("train_commentadd", apiUrl + "train!commentadd.action",
					"_sessionid={0}&id={1}&content={2}");
			// 脱产培训评论-删除
			putParam("train_commentdel", apiUrl + "train!commentdel.action",
					"_sessionid={0}&commentid={1}");
			// 脱产培训-调查问卷列表
			putParam("train_questionlist", apiUrl
					+ "train!questionlist.action", "_sessionid={0}&id={1}");
			// 脱产培训-调查问卷提交
			putParam("train_questionadd", apiUrl + "train!questionadd.action",
					"_sessionid={0}&trainid={1}&answer1={2}&answer2={3}");
			// 脱产培训-请假列表
			putParam("train_leavelist", apiUrl + "train!leavelist.action",
					"_sessionid={0}&id={1}");
			// 脱产培训-请假取消
			putParam("train_leavedel", apiUrl + "train!leavedel.action",
					"_sessionid={0}&id={1}");
			putParam("train_leavecourselist", apiUrl
					+ "train!leavecourselist.action", "_sessionid={0}&id={1}");
			// 脱产培训-申请请假
			putParam("train_leaveadd", apiUrl + "train!leaveadd.action",
					"_sessionid={0}&courseid={1}&type={2}&reason={3}");
			// 脱产培训-考勤
			putParam("train_sign", apiUrl + "train!sign.action",
					"_sessionid={0}&courseid={1}&qrcode={2}");
			// Both train_signcode and train_sign take courseid at {1}; train_sign adds a qrcode
			// value at {2}.
			putParam("train_signcode", apiUrl + "train!signcode.action",
					"_sessionid={0}&courseid={1}");
			// 某一堂课-签到列表
			putParam("train_signlist", apiUrl + "train!signlist.action",
					"_sessionid={0}&courseid={1}&type={2}");
			// The teacher-side sign entry takes userid and type after courseid, where train_sign
			// takes a qrcode.
			putParam("train_signteacher", apiUrl + "train!signteacher.action",
					"_sessionid={0}&courseid={1}&userid={2}&type={3}");
			putParam("train_signbeginteacher", apiUrl
					+ "train!signbeginteacher.action",
					"_sessionid={0}&courseid={1}");
			// 教师请假管理
			putParam("train_leaveteacher", apiUrl + "train!leaveteacher.action",
					"_sessionid={0}&courseid={1}&userid={2}&type={3}&reason={4}");
			// 查看请假列表
			putParam("train_leaveteacherlist", apiUrl
					+ "train!leaveteacherlist.action", "_sessionid={0}&id={1}");
			// 审核教师请假
			putParam("train_leaveteacherverify", apiUrl
					+ "train!leaveteacherverify.action",
					"_sessionid={0}&leaveid={1}&status={2}");
			putParam("train_filelistteacher", apiUrl
					+ "train!filelistteacher.action", "_sessionid={0}&id={1}");
			putParam("train_fileverify", apiUrl + "train!fileverify.action",
					"_sessionid={0}&fileid={1}&status={2}");
			// 调研问卷
			putParam("train_evaluate", mobWebUrl + "train_evaluate.jsp",
					"_sessionid={0}&id={1}");
			// 课程调研
			putParam("train_courseevaluate", mobWebUrl
					+ "train_course_evaluate.jsp",
					"_sessionid={0}&courseid={1}");
			// 课程调研
			putParam("train_courseevteacher", mobWebUrl
					+ "train_course_evaluate_teacher.jsp",
					"_sessionid={0}&courseid={1}");
			// 课程调研（教师）
			putParam("train_courseuserevteacher", mobWebUrl
					+ "train_course_user_evaluate_teacher.jsp",
					"_sessionid={0}&courseid={1}&userid={2}");

			// 其他学习接口
			putParam("otherlearn", apiUrl + "otherlearn!list.action",
					"_sessionid={0}");
			// 在培计划-在培计划列表
			putParam("ontrain_list", apiUrl + "ontrain!list.action",
					"_sessionid={0}&skey={1}");
			// 在培计划-在培计划详情
			putParam("ontrain_detail", apiUrl + "ontrain!detail.action",
					"_sessionid={0}&id={1}");
			// 在培计划-在培计划报名
			putParam("ontrain_useradd", apiUrl + "ontrain!useradd.action",
					"_sessionid={0}&id={1}");
			// 调研列表
			putParam("subject_list", apiUrl + "subject!list.action",
					"_sessionid={0}&skey={1}");
			// 调研详情
			putParam("subject_detail", apiUrl + "subject!detail.action",
					"_sessionid={0}&id={1}");
			// 调研-填写参与调研
			putParam("subject_sign", apiUrl + "subject!sign.action",
					"_sessionid={0}&subjectid={1}&qrcode={2}");
			// 调研-开始参与调研
			putParam("subject_signbegin", apiUrl + "subject!signbegin.action",
					"_sessionid={0}&subjectid={1}");
			// 调研-二维码生成
			putParam("subject_signcode", apiUrl + "subject!signcode.action",
					"_sessionid={0}&subjectid={1}");

			// 首页接口
			putParam("home", apiUrl + "home!home.action", "_sessionid={0}");
			// 通知公告接口
			putParam("noti", apiUrl + "noti!list.action", "_sessionid={0}");
			// 我的学习接口
			putParam("learn_study", apiUrl + "learn!study.action",
					"_sessionid={0}");
			// 历年学习列表接口
			putParam("learn_study_list", apiUrl + "learn!study_list.action",
					"_sessionid={0}&year={1}");

			// 学员管理，查询自己下面的学员
			putParam("sys_user", mobApiUrl + "sys_user.jsp",
					"_sessionid={0}&skey={1}");
			// 学员管理，查询自己下面的学员
			putParam("sys_usergwy", mobApiUrl + "sys_usergwy.jsp",
					"_sessionid={0}&skey={1}");
			// 学员管理，查询自己下面的在线学员
			putParam("sys_useronline", mobApiUrl + "sys_useronline.jsp",
					"_sessionid={0}");
			// 学员管理，查询单个学员的基本信息
			putParam("sys_userinfo", mobApiUrl + "sys_userinfo.jsp",
					"_sessionid={0}&id={1}");
			// 学员管理，查询单个学员的学习信息
			putParam("sys_userscore", mobApiUrl + "sys_userscore.jsp",
					"_sessionid={0}&id={1}");
			// 学员管理，重置密码
			putParam("sys_userpwdreset", mobApiUrl + "sys_userpwdreset.jsp",
					"_sessionid={0}&id={1}");
			// 学员管理，解锁
			putParam("sys_userunlock", mobApiUrl + "sys_userunlock.jsp",
					"_sessionid={0}&id={1}");

		}
	}

	/**
	 * Both constructors end in parse, so the result is already populated when construction
	 * returns.
	 */
	public static final class ApiUrlHolder extends AppConfig.ApiResult {
		public ApiUrlHolder(String body) {
			// The whole body string goes to the inherited parse; nothing is stored here before it
			// runs.
			parse(body);
		}

		public ApiUrlHolder(Models.Result result) {
			// getData() is converted with toString and then parsed like a raw body; a null data
			// value throws NullPointerException before parse runs.
			this(result.getData().toString());
		}
	}

}
