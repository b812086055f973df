/*
 * Builds a scrollable page with two sections, online trainings and subjects, from one "otherlearn"
 * API reply. onCreateView prepares the views and the shared contentRequest, then fills both
 * sections from the cached reply. onResume requests a fresh reply, saves it to the cache on
 * success and fills the sections again through populate. Each row carries a section tag and its
 * id, which itemClickListener uses to open the matching detail page, while the two more buttons
 * open the full lists.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models;
import com.tools.util.Strings;
import com.tools.util.Values;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherFragment extends BaseFragment {
	// 头部
	private MyTitleView titleView;
	// 滚动
	private PullToRefreshScrollView scrollView;
	// ontrain_container
	private LinearLayout ontrainContainer;
	// ontrain_more
	private MyButtonTextView ontrainMoreButton;
	// subject_container
	private LinearLayout subjectContainer;
	// subject_more
	private MyButtonTextView subjectMoreButton;

	// 刷新请求
	AppConfig.DataLoader contentRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.other_fragment, null);

		titleView = (MyTitleView) view.findViewById(R.id.other_mytitle);
		titleView.setTitle(MainNavConfig.tabTitles[3]);

		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.other_scroll);
		scrollView.a(PullToRefreshBase.b.BOTH);
		scrollView.a(PullToRefreshBase.k.DISABLED);
		scrollView.a(this.refreshListener);

		ontrainContainer = (LinearLayout) view.findViewById(R.id.other_ontrain_container);
		ontrainMoreButton = (MyButtonTextView) view.findViewById(R.id.other_ontrain_more);
		ontrainMoreButton.setDefaultColors();
		// Tag 10 is the value moreClickListener matches to open the training list; tag 11 on the
		// subject button below opens the subject list.
		ontrainMoreButton.setTextColorsPair(-16763801, -2233607);
		ontrainMoreButton.setTag(Integer.valueOf(10));
		ontrainMoreButton.setCheckedListener(this.moreClickListener);

		subjectContainer = (LinearLayout) view.findViewById(R.id.other_subject_container);
		subjectMoreButton = (MyButtonTextView) view.findViewById(R.id.other_subject_more);
		subjectMoreButton.setDefaultColors();
		subjectMoreButton.setTextColorsPair(-16763801, -2233607);
		subjectMoreButton.setTag(Integer.valueOf(11));
		subjectMoreButton.setCheckedListener(this.moreClickListener);

		// One loader serves both the cached first fill and the network refresh, so the finished
		// flag set in populate carries over to onResume.
		contentRequest = new AppConfig.DataLoader(this.getActivity(), MainNavConfig.apiConfig.getParam("otherlearn"));
		final String remoteDir = MainNavConfig.apiConfig.buildSignedParam("otherlearn", MainNavConfig.session.getSessionId());

		contentRequest.setRemoteDir(remoteDir);

		// Cached content is shown before any network request; if the cached reply is not a
		// success, populate returns and the sections stay empty.
		populate(new MainNavConfig.ApiUrlHolder(contentRequest.loadFromCache()));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A hidden fragment skips the refresh entirely.
		if (isHidden())
			return;

		if (!NetworkUtils.isConnected(getActivity())) {
			MainNavConfig.appHelper.showNoNetwork(getActivity());
		} else {
			// isFinished turns true once populate has run on a successful reply, cached or fresh,
			// so the first real load starts at once and later ones wait 1000 ms.
			long delayMills = contentRequest.isFinished() ? 1000 : 0;

			contentRequest.loadAsync(new AppConfig.DataLoader.Callback() {
				@Override
				public final void onResult(final Models.Result result) {
					if (!result.isSelected()) {
						MainNavConfig.appHelper.showRequestError(getActivity());
					} else {
						final MainNavConfig.ApiUrlHolder holder = new MainNavConfig.ApiUrlHolder(result);
						if (!holder.isOk()) {
							MainNavConfig.appHelper.showDataError(getActivity());
						} else if (!holder.isSuccess()) {
							MainNavConfig.appHelper.showServerMessage(getActivity(), holder.getCode(), holder.getMessage());
						} else {
							// Only a fully successful reply is cached, so the next onCreateView
							// shows the last good content.
							contentRequest.saveToCache();
							populate(holder);
						}
					}
				}
			}, delayMills);
		}
	}

	/**
	 * Rebuilds both sections from a successful reply and marks the request finished. Each section
	 * is parsed in its own try block: a bad array or a missing field stops that section at the
	 * failing item, keeping the rows already added, and the other section is still built.
	 */
	final void populate(final MainNavConfig.ApiUrlHolder holder) {
		if (!holder.isSuccess())
			return;

		contentRequest.markFinished();

		try {
			ontrainContainer.removeAllViews();

			// The "ontrain" data must be a JSON array whose objects all hold ID, PicFile, Name,
			// Object, Sponsor, StartDate and EndDate, since getInt and getString throw on a
			// missing key.
			final JSONArray ontrainArray = new JSONArray(holder.getDataString("ontrain"));
			for (int i = 0; i < ontrainArray.length(); ++i) {
				final JSONObject item = (JSONObject) ontrainArray.get(i);

				final int id = item.getInt("ID");
				final String logoUrl = item.getString("PicFile");
				final String title = item.getString("Name");
				final String object = item.getString("Object");
				final String sponsor = item.getString("Sponsor");
				final String date1 = item.getString("StartDate");
				final String date2 = item.getString("EndDate");

				final LinearLayout layout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this.getActivity()).inflate(
						R.layout.ontrain_item, ontrainContainer, false);

				final ImageView logo = (ImageView) layout.findViewById(R.id.ontrain_item_logo);
				final TextView titleView = (TextView) layout.findViewById(R.id.ontrain_item_title);
				final TextView objectView = (TextView) layout.findViewById(R.id.ontrain_item_object);
				final TextView sponsorView = (TextView) layout.findViewById(R.id.ontrain_item_sponsor);
				final TextView dateView = (TextView) layout.findViewById(R.id.ontrain_item_date);
				titleView.setText(title);
				objectView.setText("培训对象:" + object);
				sponsorView.setText("主办单位:" + sponsor);
				dateView.setText("有效期:" + date1 + "~" + date2);
				// The default image stays when PicFile is empty; otherwise the URL is stored in
				// the view's tag before loadImage is called with that view.
				logo.setImageResource(AppResources.DrawableIds.defaultImage);
				if (!Strings.isEmpty(logoUrl)) {
					logo.setTag(logoUrl);
					BitmapUtils.loadImage(getActivity(), logo);
				}

				layout.setBackgroundResource(R.drawable.list_item_transparent_xml);
				// The plain tag marks the section (0 here, 1 for subjects) and the tag_first tag
				// holds the row id; itemClickListener reads both.
				layout.setTag(Integer.valueOf(0));
				layout.setTag(R.string.tag_first, id);
				layout.setOnClickListener(itemClickListener);
				ontrainContainer.addView(layout);

				// A separator goes only between rows: three items give two lines, a single item
				// gives none.
				if (i < ontrainArray.length() - 1) {
					final View view = ActivityHelper.getLayoutInflater((Context) this.getActivity()).inflate(R.layout.line_other_item,
							ontrainContainer, false);
					ontrainContainer.addView(view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			subjectContainer.removeAllViews();

			final JSONArray subjectArray = new JSONArray(holder.getDataString("subject"));
			for (int i = 0; i < subjectArray.length(); ++i) {
				final JSONObject item = (JSONObject) subjectArray.get(i);

				final int id = item.getInt("ID");
				final String logoUrl = item.getString("PicFile");
				final String title = item.getString("Name");
				final String sponsor = item.getString("Sponsor");
				final String teacher = item.getString("Teacher");
				final String date1 = item.getString("StartDate");
				// Subjects read Teacher and FinishDate where trainings read Object and EndDate.
				final String date2 = item.getString("FinishDate");

				final LinearLayout layout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this.getActivity()).inflate(
						R.layout.subject_item, subjectContainer, false);

				final ImageView logo = (ImageView) layout.findViewById(R.id.subject_item_logo);
				final TextView titleView = (TextView) layout.findViewById(R.id.subject_item_title);
				final TextView sponsorView = (TextView) layout.findViewById(R.id.subject_item_sponsor);
				final TextView teacherView = (TextView) layout.findViewById(R.id.subject_item_teacher);
				final TextView dateView = (TextView) layout.findViewById(R.id.subject_item_date);
				titleView.setText(title);
				sponsorView.setText("主办单位:" + sponsor);
				teacherView.setText("讲师:" + teacher);
				dateView.setText("时间:" + date1 + "~" + date2);
				logo.setImageResource(AppResources.DrawableIds.defaultImage);
				if (!Strings.isEmpty(logoUrl)) {
					logo.setTag(logoUrl);
					BitmapUtils.loadImage(getActivity(), logo);
				}

				layout.setBackgroundResource(R.drawable.list_item_transparent_xml);
				layout.setTag(Integer.valueOf(1));
				layout.setTag(R.string.tag_first, id);
				layout.setOnClickListener(itemClickListener);
				subjectContainer.addView(layout);

				if (i < subjectArray.length() - 1) {
					final View view = ActivityHelper.getLayoutInflater((Context) this.getActivity()).inflate(R.layout.line_other_item,
							subjectContainer, false);
					subjectContainer.addView(view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Event Listener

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

	// FileActionView Event
	private FileActionView.CheckedChangeListener moreClickListener = new FileActionView.CheckedChangeListener() {
		@Override
		public final void onCheckedChanged(View v, boolean checked) {
			// The checked state is ignored; only the view's tag picks the list, and any tag other
			// than 10 or 11 does nothing.
			int tag = Values.toIntOrDefault(v.getTag(), 0);

			if (tag == 10) {
				MainNavConfig.appHelper.load(getActivity(), "ontrain", "", null);
			}

			if (tag == 11) {
				MainNavConfig.appHelper.load(getActivity(), "subject", "", null);
			}
		}
	};

	// View Event
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// Tag 0 opens a training detail and tag 1 a subject detail, each passing the id stored
			// under tag_first as the one argument.
			final int tag = Values.toIntOrDefault(v.getTag(), 0);

			if (tag == 0) {
				// ontrain
				int id = Values.toIntOrDefault(v.getTag(R.string.tag_first), 0);
				MainNavConfig.appHelper.load(getActivity(), "ontrain_detail", "", new Object[]{id});
			}

			if (tag == 1) {
				// subject
				int id = Values.toIntOrDefault(v.getTag(R.string.tag_first), 0);
				MainNavConfig.appHelper.load(getActivity(), "subject_detail", "", new Object[]{id});
			}
		}
	};
}
