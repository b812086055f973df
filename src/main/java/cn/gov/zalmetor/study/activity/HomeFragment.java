/*
 * Builds the home screen: onCreateView wires up the title bar, the image pager with its dot
 * indicator, and five list sections, then renders whatever the home request holds in its cache.
 * onResume reloads the same request asynchronously, but only while the fragment is shown and the
 * device is online. A response that passes every check is saved to the cache and rendered again.
 * renderData is the one place that fills the sections, and it marks dataRequest finished so later
 * resumes skip the loading dialog. Each row and "more" link given clickListener carries an integer
 * tag, and that listener uses the tag to pick a destination.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.zalmetor.study.App;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.tools.util.Values;
import com.tools.util.Models;
import com.tools.util.Strings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.MyPagerImageViewAdapter;
import com.galvalix.v.page.Shortcuts;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyPagerView;
import com.galvalix.v.view.MyPagesView;
import com.galvalix.v.view.MyTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页Fragment
 *
 */

public class HomeFragment extends BaseFragment {

	private MyTitleView titleView;
    private PullToRefreshScrollView scrollView;
    private MyPagerView pagerView;
    private MyPagesView pagesView;
    private LinearLayout notiContainer;
    private LinearLayout newCourseContainer;
    private LinearLayout hotCourseContainer;
    private LinearLayout specialContainer;
    private LinearLayout commentSection;
    private LinearLayout commentContainer;
    private LinearLayout notiMore;
    private LinearLayout newCourseMore;
    private LinearLayout hotCourseMore;
    private LinearLayout specialMore;
    private LinearLayout commentMore;
    /**
     * onResume shows this dialog while the first network load is still pending, and the result
     * callback dismisses it at its start on every outcome.
     */
    LoadingDialog loadingView;
    /**
     * One request object serves both the cached read in onCreateView and the async reload in
     * onResume, and its finished flag decides whether the loading dialog appears.
     */
    AppConfig.DataLoader dataRequest;
    private MyPagerImageViewAdapter pagerAdapter;
    /**
     * Holds the pictures currently in the pager. adapterListener indexes into it by page, so it
     * must match pagerAdapter's source; renderData replaces both together.
     */
    private Shortcuts picData;	
    /**
     * Both callbacks of this listener make the same single call on scrollView, and neither touches
     * dataRequest or renderData.
     */
    private PullToRefreshBase.f<ScrollView> refreshListener = new PullToRefreshBase.f<ScrollView>() {
        @Override
        public void a() {
            scrollView.o();
        }
        @Override
        public void b() {
            scrollView.o();
        }
    };
    /**
     * Keeps the highlighted dot in step with the page the pager moved to.
     */
    private MyPagerView.PageChangeListener pagerListener = new MyPagerView.PageChangeListener() {
        @Override
        public void onPageChanged(int page) {
            pagesView.selectDot(page);
        }
    };
    private MyPagerImageViewAdapter.OnPageClickListener adapterListener = new MyPagerImageViewAdapter.OnPageClickListener() {
    	//点击幻灯片跳转
        @Override
        public void onPageClick(int page) {
           // page is used directly as an index into picData, so the adapter's positions must
           // follow the shortcut order. Badge holds the picture's Title and Summary holds its
           // LinkUrl, as renderData stores them.
           String title = picData.getShortcuts().get(page).getBadge();
           String linkUrl =picData.getShortcuts().get(page).getSummary();
           MainNavConfig.appHelper.load(getActivity(), title, linkUrl);
        }
    };
    private View.OnClickListener clickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Plain tag codes: 0 is a notice row, 1 and 2 are new and hot course rows, 3 is a
			// special row, 4 is the course title inside a comment, and 10 to 14 are the section
			// "more" links. Details such as titles, links and ids travel under the keyed tags
			// tag_first and tag_second.
			int vType = Values.toIntOrDefault(view.getTag(),0);//通过tag区分点击对象，统一由一个方法分发
			if(vType == 0) //点击通知跳转单条
			{
				// Notice rows store both values as Strings, so these casts expect only notice rows
				// to reach this branch.
				String title = (String)view.getTag(R.string.tag_first);
				String linkUrl = (String)view.getTag(R.string.tag_second);
				 MainNavConfig.appHelper.load(getActivity(), title, linkUrl);
			}
			
            if (vType == 1 || vType == 2) { //新增课程和热点课程点击跳转页面一样
            	// Course rows store the course id under tag_first as an Integer. Both codes open
            	// the same lesson detail page with the id as the only extra argument.
            	int courseId = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
            	MainNavConfig.appHelper.load(getActivity(), "lesson_detail", "", new Object[]{courseId});
            }
            if (vType == 3) { //专题课程跳转单条
                // Special rows carry the subject id under tag_first and open the subject detail
                // page instead.
                int subjectId = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
                MainNavConfig.appHelper.load(getActivity(), "lesson_subject_detail", "", new Object[]{subjectId});
            }
            if (vType == 4) { //课程跳转
            	// Code 4 comes from the course title inside a comment row, which stores the
            	// commented course's id.
            	int courseId = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
    	    	MainNavConfig.appHelper.load(getActivity(), "lesson_detail", "", new Object[]{courseId});
            }
            
            if(vType == 10) { //通知跳转列表
         	   MainNavConfig.appHelper.load(getActivity(), "noti", "", null);
            }
            
            // The argument picks the study tab by position, so 11, 12 and 13 map to 0, 1 and 2 and
            // must change if those tabs are reordered. The cast requires the host activity to be
            // MainFragmentActivity.
            if (vType == 11) { //新增课程更多
               ((MainFragmentActivity) getActivity()).openStudyTab(0); //跳转到哪一个碎片，碎片中位置按顺序排列
            }
            if (vType == 12) {
            	((MainFragmentActivity) getActivity()).openStudyTab(1);
            }
            if (vType == 13) {
            	((MainFragmentActivity) getActivity()).openStudyTab(2);
            }
            // Code 14 comes from the comment section's "more" link and opens the full comment list
            // without arguments.
            if(vType == 14){
            	 MainNavConfig.appHelper.load(getActivity(), "lesson_comment", "", null);
            }
		}
	};
	
    /**
     * Looks up every section and tags each "more" link with its action code for clickListener. It
     * renders the cached home data before returning, so the screen starts with the last saved
     * content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null);
        titleView = (MyTitleView) view. findViewById(R.id.home_mytitle);
        titleView.setLeftText(MainNavConfig.session.getName());
        titleView.emphasizeLeftText();
        titleView.setLeftButtonsVisible(true);
        titleView.setRightText(MainNavConfig.session.getUsername());
        titleView.emphasizeRightText();
        titleView.setRightButtonsVisible(true);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.home_scroll);
		scrollView.a(PullToRefreshBase.b.BOTH);
        scrollView.a(PullToRefreshBase.k.DISABLED);
        scrollView.a(refreshListener);
		pagerView = (MyPagerView) view.findViewById(R.id.home_imagepager);
		pagerView.setPageListener(pagerListener);
		// Auto-scroll starts before any adapter exists; the pager gets its adapter and page count
		// only when renderData finds pictures.
		pagerView.startAutoScroll();
        pagesView = (MyPagesView) view.findViewById(R.id.home_imagepages);
		notiContainer = (LinearLayout) view.findViewById(R.id.home_noti_container);//容器
        notiMore = (LinearLayout) view.findViewById(R.id.home_noti_more);//更多
        notiMore.setBackgroundResource(R.drawable.list_item_xml);
        notiMore.setTag(10);//用于区分跳转对象
        notiMore.setOnClickListener(clickListener);
        newCourseMore = (LinearLayout) view.findViewById(R.id.home_newcourse_more);
        newCourseMore.setBackgroundResource(R.drawable.list_item_xml);
        newCourseMore.setTag(11);
        newCourseMore.setOnClickListener(clickListener);
        newCourseContainer = (LinearLayout) view.findViewById(R.id.home_newcourse_container);
		hotCourseMore = (LinearLayout) view.findViewById(R.id.home_hotcourse_more);
		hotCourseMore.setBackgroundResource(R.drawable.list_item_xml);
		hotCourseMore.setTag(12);
		hotCourseMore.setOnClickListener(clickListener);
		hotCourseContainer = (LinearLayout) view.findViewById(R.id.home_hotcourse_container);
		specialMore = (LinearLayout) view.findViewById(R.id.home_special_more);
		specialMore.setBackgroundResource(R.drawable.list_item_xml);
		specialMore.setTag(13);
		specialMore.setOnClickListener(clickListener);
		specialContainer = (LinearLayout) view.findViewById(R.id.home_special_container);
		commentSection = (LinearLayout) view.findViewById(R.id.home_comment);
		commentMore = (LinearLayout) view.findViewById(R.id.home_comment_more);
		commentMore.setBackgroundResource(R.drawable.list_item_xml);
        commentMore.setTag(14);
        commentMore.setOnClickListener(clickListener);
        commentContainer = (LinearLayout) view.findViewById(R.id.home_comment_container);
        loadingView = new LoadingDialog(getActivity(), true);
        // The pager is made half as tall as the shorter screen side, e.g. 720 gives 720 * 1 / 2 =
        // 360.
        pagerView.getLayoutParams().height = AppConfig.getMinScreenSide() * 1 /2;
        
        dataRequest = new AppConfig.DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("home"));//这个请求是读取本地存储的
        // The appended parameters start with "&", so the string from buildSignedParam is expected to already
        // carry a query string.
        dataRequest.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("home", MainNavConfig.session.getSessionId()) + 
        		"&devicesysver=" + App.getInstance().getVersionRelease() + 
        		"&deviceappver=" + ActivityHelper.getVersionName(getActivity()));//将这个请求设置完整URL
        // renderData returns at once unless the wrapped result reports success, in which case the
        // views stay as inflated until onResume's load arrives.
        MainNavConfig.ApiUrlHolder dr = new MainNavConfig.ApiUrlHolder(dataRequest.loadFromCache());//返回Result对象
        renderData(dr);
        return view;
        
    }

    @Override
    public void onResume() {
        // A hidden fragment skips the reload and keeps whatever it last rendered.
        super.onResume();

        if (!isHidden()) { //fragment的隐藏默认为false
            if (!NetworkUtils.isConnected(getActivity())) {
                MainNavConfig.appHelper.showNoNetwork(getActivity());
            } else {
                // Until the first successful render, the dialog is shown and the load starts with
                // delay 0. After that there is no dialog and the load waits 1000, so coming back
                // to the screen refreshes in the background.
                long delayTime = 1000;
                if (!dataRequest.isFinished()) {
                    loadingView.show(2, "读取中,请稍候...");
                    delayTime = 0;
                }
                //注意方法参数：第一个参数为加载后的回调，第二个参数为延迟时间
                dataRequest.loadAsync(new AppConfig.DataLoader.Callback() {
                    @Override
                    public void onResult(Models.Result response) {
                        loadingView.dismiss();
                        // The checks run in three stages, each with its own message: an unselected
                        // response, a holder that is not ok, and a non-success code with the
                        // server's message. Only a response that passes all three is cached and
                        // rendered.
                        if (!response.isSelected()) {
                        	MainNavConfig.appHelper.showRequestError(getActivity());
                        } else {
                            MainNavConfig.ApiUrlHolder dr = new MainNavConfig.ApiUrlHolder(response);
                            if (!dr.isOk()) {
                            	MainNavConfig.appHelper.showDataError(getActivity());
                            } else if (!dr.isSuccess()) {
                            	MainNavConfig.appHelper.showServerMessage(getActivity(), dr.getCode(), dr.getMessage());
                            } else {
                                // Saving before rendering means the next onCreateView reads this
                                // response from the cache.
                                dataRequest.saveToCache();
                                renderData(dr);
                            }
                        }
                    }
                }, (long)delayTime);
            }
        }
    }

    /**
     * Fills each section in its own try block, so a missing or malformed key in one section is
     * printed and skipped without stopping the others. A failure partway through a list leaves the
     * rows added before it. List sections clear their containers first, so repeated renders
     * replace rows rather than append them.
     */
    final void renderData(MainNavConfig.ApiUrlHolder dr) {
        if (!dr.isSuccess()) {
            return;
        }
        dataRequest.markFinished();//标记已加载完成，下次进入不再显示加载框

        titleView.setLeftText(MainNavConfig.session.getName());
        titleView.setRightText(MainNavConfig.session.getUsername());
        //广告图
        try {
        	// picData, the pager and the dots are only replaced when at least one picture came
        	// back. With zero pictures they keep whatever they showed
        	// before.
        	Shortcuts newPicData = new Shortcuts();
        	// getString throws when Title, PicUrl or LinkUrl is absent, so one bad entry abandons
        	// the whole picture update before the swap below.
        	JSONArray picArray = dr.getDataArray("pic");
        	for (int i = 0; i < picArray.length(); i++) {
      			JSONObject picInfo = picArray.getJSONObject(i);
      			String title = picInfo.getString("Title");
      			String picUrl = picInfo.getString("PicUrl");
      			String linkUrl  = picInfo.getString("LinkUrl");
	      		Shortcuts.Shortcut page = new Shortcuts.Shortcut();
	      		page.setBadge(title);
	      		page.setUrl(picUrl);//ImageView设置资源
	      		page.setSummary(linkUrl);//广告图片对应的Url
	      		newPicData.addShortcut(page);
	      	}
        	if (newPicData.getShortcuts().size() > 0) {
        		picData = newPicData;
        		pagerAdapter = new MyPagerImageViewAdapter(getActivity());
        		pagerAdapter.setOnPageClickListener(adapterListener);
        		pagerAdapter.setSource(picData);
        		pagerView.setAdapter(pagerAdapter);
        		pagerView.setPageCount(picData.getShortcuts().size());
        		pagesView.setDotCount(picData.getShortcuts().size());//原点要与items数量一致
        	}
      		  		
		} catch (Exception ex) {
			ex.printStackTrace();

		}
        
      //通知
      try {
    	  	LinearLayout itemView;
    	  	// Because the container is cleared before parsing, a missing or non-array "rows" value
    	  	// leaves the notice list empty rather than stale.
    	  	notiContainer.removeAllViews();
      		JSONArray notiArray = new JSONArray(dr.getDataString("rows"));
      		for (int i = 0; i < notiArray.length(); i++) {
      			JSONObject notiInfo = (JSONObject)notiArray.get(i);
      			String title = notiInfo.getString("Title");
				String linkUrl  = notiInfo.getString("LinkUrl");
				String pubDate  = notiInfo.getString("PubDate");
      		  	itemView = (LinearLayout)ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.home_noti_item, notiContainer, false);
      		  	TextView textTitle = (TextView) itemView.findViewById(R.id.home_noti_item_title);
      		  	TextView textPubDate =(TextView) itemView.findViewById(R.id.home_noti_item_date);
      		  	textTitle.setText(title);
      		  	textPubDate.setText(pubDate);
      		  	// Tag 0 routes clicks to clickListener's single-notice branch, which reads the
      		  	// title and link stored in the next two lines.
      		  	itemView.setTag(0);
      		  	itemView.setTag(R.string.tag_first, title);
      		  	itemView.setTag(R.string.tag_second, linkUrl);
      		  	itemView.setOnClickListener(clickListener);
      		  	notiContainer.addView(itemView);
      		  	// A dashed divider follows every row but the last: three notices give notice,
      		  	// line, notice, line, notice.
      		  	if (i < notiArray.length() - 1) {
     		  		View lineView = ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.line_dashed_item, notiContainer, false);
     		  		notiContainer.addView(lineView);
      		  	}
      		}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
        
        //新课程
        try {
      	    LinearLayout itemView;
      	    // Same clear-then-parse order as the notices: bad "newcourse" data leaves this section
      	    // empty.
      	    newCourseContainer.removeAllViews();
      		JSONArray newCourseArray = new JSONArray(dr.getDataString("newcourse"));
      		for (int i = 0; i < newCourseArray.length(); i++) {
      			JSONObject newCourseInfo = (JSONObject)newCourseArray.get(i);
      			int id = newCourseInfo.getInt("ID");
      			String logo = newCourseInfo.getString("Logo");
      			String title = newCourseInfo.getString("Title");
  	      		// CreditHour is read as a double and narrowed to a float, so 1.5 shows as 学分:1.5
  	      		// and 2 shows as 学分:2.0.
  	      		float creditHour = (float)newCourseInfo.getDouble("CreditHour");
                int learnType = newCourseInfo.getInt("LearnType");
  	      		String pubDate = newCourseInfo.getString("PubDate");
      			itemView = (LinearLayout)ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.lesson_item, newCourseContainer, false);
	        	ImageView imgLogo = (ImageView)itemView.findViewById(R.id.lesson_item_logo);
	        	ImageView imgLogoTag = (ImageView)itemView.findViewById(R.id.lesson_item_logotag);
	        	TextView textTitle = (TextView)itemView.findViewById(R.id.lesson_item_title);
	        	TextView textCreditHour = (TextView)itemView.findViewById(R.id.lesson_item_credithour);
	        	TextView textPubDate = (TextView)itemView.findViewById(R.id.lesson_item_date);
	        	textTitle.setText(title);
	        	textCreditHour.setText("学分:" + String.valueOf(creditHour));
	        	textPubDate.setText("更新时间:" + pubDate);
	        	imgLogo.setImageResource(AppResources.DrawableIds.defaultImage);//初始化字符图片
	        	// Rows with an empty logo keep the default image set just above; only non-empty
	        	// logos are put in the tag and passed to loadImage.
	        	if (!Strings.isEmpty(logo))
	        	{
	        		imgLogo.setTag(logo);
	        		BitmapUtils.loadImage(getActivity(), imgLogo);
	        	}
	        	// Only LearnType 1 shows the logo tag image. Every other value hides it, and both
	        	// branches set visibility explicitly.
	        	if (learnType == 1) {
	        		imgLogoTag.setVisibility(View.VISIBLE);
	        	}else{
	        		imgLogoTag.setVisibility(View.GONE);
	        	}
	        	itemView.setBackgroundResource(R.drawable.list_item_xml);
	        	// Tag 1 marks a new-course row, and its numeric id goes under tag_first for
	        	// clickListener.
	        	itemView.setTag(1);
	        	itemView.setTag(R.string.tag_first, id);
	        	itemView.setOnClickListener(clickListener);
	        	newCourseContainer.addView(itemView);
      		  	if (i < newCourseArray.length() - 1) {
     		  		View lineView = ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.line_dashed_item, newCourseContainer, false);
     		  		newCourseContainer.addView(lineView);
      		  	}
      		}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
        
      //热点课程
        try {
      	    LinearLayout itemView;
      	    hotCourseContainer.removeAllViews();
      		JSONArray hotCourseArray = new JSONArray(dr.getDataString("hotcourse"));
      		for (int i = 0; i < hotCourseArray.length(); i++) {
      			JSONObject hotCourseInfo = (JSONObject)hotCourseArray.get(i);
      			int id = hotCourseInfo.getInt("ID");
      			String logo = hotCourseInfo.getString("Logo");
      			String title = hotCourseInfo.getString("Title");
  	      		float creditHour = (float)hotCourseInfo.getDouble("CreditHour");
                int learnType = hotCourseInfo.getInt("LearnType");
  	      		String pubDate = hotCourseInfo.getString("PubDate");
      			itemView = (LinearLayout)ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.lesson_item, hotCourseContainer, false);
	        	ImageView imgLogo = (ImageView)itemView.findViewById(R.id.lesson_item_logo);
	        	ImageView imgLogoTag = (ImageView)itemView.findViewById(R.id.lesson_item_logotag);
	        	TextView textTitle = (TextView)itemView.findViewById(R.id.lesson_item_title);
	        	TextView textCreditHour = (TextView)itemView.findViewById(R.id.lesson_item_credithour);
	        	TextView textPubDate = (TextView)itemView.findViewById(R.id.lesson_item_date);
	        	textTitle.setText(title);
	        	textCreditHour.setText("学分:" + String.valueOf(creditHour));
	        	textPubDate.setText("更新时间:" + pubDate);
	        	imgLogo.setImageResource(AppResources.DrawableIds.defaultImage);
	        	if (!Strings.isEmpty(logo))
	        	{
	        		imgLogo.setTag(logo);
		        	//设置Logo
	        		BitmapUtils.loadImage(getActivity(), imgLogo);
	        	}
	        	if (learnType == 1) {
	        		imgLogoTag.setVisibility(View.VISIBLE);
	        	}else{
	        		imgLogoTag.setVisibility(View.GONE);
	        	}
	        	itemView.setBackgroundResource(R.drawable.list_item_xml);
	        	// Apart from the "hotcourse" key and tag 2, this row is built exactly like a
	        	// new-course row, and a click goes to the same lesson detail page.
	        	itemView.setTag(2);
	        	itemView.setTag(R.string.tag_first, id);
	        	itemView.setOnClickListener(clickListener);
	        	hotCourseContainer.addView(itemView);
      		  	if (i < hotCourseArray.length() - 1) {
     		  		View lineView = ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.line_dashed_item, hotCourseContainer, false);
     		  		hotCourseContainer.addView(lineView);
      		  	}
      		}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
      //专题课程
        try {
      	    LinearLayout itemView;
      	    specialContainer.removeAllViews();
      		JSONArray specialArray = new JSONArray(dr.getDataString("special"));
      		for (int i = 0; i < specialArray.length(); i++) {
      			JSONObject specialInfo = (JSONObject)specialArray.get(i);
      			int id = specialInfo.getInt("ID");
      			// Special entries use PicFile and AddTime instead of Logo and PubDate, and they
      			// have no credit or learn-type fields.
      			String picFile = specialInfo.getString("PicFile");
      			String title = specialInfo.getString("Title");
  	      		String addTime = specialInfo.getString("AddTime");
      			itemView = (LinearLayout)ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.lesson_subject_item, specialContainer, false);
	        	ImageView imgLogo = (ImageView)itemView.findViewById(R.id.lesson_subject_item_logo);
	        	TextView textTitle = (TextView)itemView.findViewById(R.id.lesson_subject_item_title);
	        	TextView textPubDate = (TextView)itemView.findViewById(R.id.lesson_subject_item_date);
	        	textTitle.setText(title);
	        	textPubDate.setText("更新时间:" + addTime);
	        	imgLogo.setImageResource(AppResources.DrawableIds.defaultImage);
	        	if (!Strings.isEmpty(picFile))
	        	{
	        		imgLogo.setTag(picFile);
		        	//设置Logo
	        		BitmapUtils.loadImage(getActivity(), imgLogo);
	        	}
	        	itemView.setBackgroundResource(R.drawable.list_item_xml);
	        	// Tag 3 sends clicks to the subject detail branch with this id.
	        	itemView.setTag(3);
	        	itemView.setTag(R.string.tag_first, id);
	        	itemView.setOnClickListener(clickListener);
	        	specialContainer.addView(itemView);
      		  	if (i < specialArray.length() - 1) {
     		  		View lineView = ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.line_dashed_item, specialContainer, false);
     		  		specialContainer.addView(lineView);
      		  	}
      		}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
      //课程评论
        try {
      	    LinearLayout itemView;
      	    commentContainer.removeAllViews();
      		// Unlike the course sections, comment rows have no row background or row listener of
      		// their own.
      		JSONArray commentArray = new JSONArray(dr.getDataString("comment"));
      		for (int i = 0; i < commentArray.length(); i++) {
      			JSONObject commentInfo = (JSONObject)commentArray.get(i);
      			int courseId = commentInfo.getInt("CourseID");
      			String courseTitle = commentInfo.getString("CourseTitle");
      			String name = commentInfo.getString("Name");
      			String content = commentInfo.getString("Comment");
  	      		String cAddTime = commentInfo.getString("Caddtime");
      			itemView = (LinearLayout)ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.lesson_comment_item, commentContainer, false);
	        	TextView textName = (TextView)itemView.findViewById(R.id.lesson_comment_item_name);
	        	TextView textRComment = (TextView)itemView.findViewById(R.id.lesson_comment_item_content);
	        	TextView textRCommentDate = (TextView)itemView.findViewById(R.id.lesson_comment_item_date);
	        	TextView textCourse = (TextView)itemView.findViewById(R.id.lesson_comment_item_coursetitle);
	        	textName.setText(name);
	        	textRComment.setText(content);
	        	textRCommentDate.setText(cAddTime);
	        	textCourse.setText("【" + courseTitle + "】");
	        	
	        	// Only the bracketed course title is clickable; it is tagged 4 with the course id,
	        	// while the name, text and date are not clickable.
	        	textCourse.setTag(4);
	        	textCourse.setTag(R.string.tag_first, courseId);
	        	textCourse.setOnClickListener(clickListener);
	        	commentContainer.addView(itemView);
      		  	if (i < commentArray.length() - 1) {
     		  		View lineView = ActivityHelper.getLayoutInflater(getActivity()).inflate(R.layout.line_dashed_item, commentContainer, false);
     		  		commentContainer.addView(lineView);
      		  	}
      		}
      		// An empty array hides the whole comment section. If parsing throws, this step is
      		// skipped, so the section keeps its previous visibility while its container is already
      		// cleared.
      		if (commentArray.length() == 0) {
				commentSection.setVisibility(View.GONE);
			}else{
				commentSection.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
        
    }
    
}
