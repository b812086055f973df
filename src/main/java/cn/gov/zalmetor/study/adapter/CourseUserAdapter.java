/*
 * Lists teacher profiles from a TeacherListResult, with a text search and two groupings that
 * insert header rows. setData keeps the full list in data2 and shows a deep copy whose items are
 * refilled from it. filter rebuilds the shown items from data2 by substring match. sortByLetter
 * and groupByCategory reorder the shown items into groups, each led by a synthetic profile with id
 * 0, and getView draws such profiles as headers. Both groupings record the item count before
 * headers are added, which getCount2 returns; groupByCategory also sets groupMode to 1 so that
 * rows show the train job in parentheses.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.TeacherListResult;
import cn.gov.zalmetor.study.model.TeacherListResult.TeacherProfile;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.DensityUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.tools.util.Cloner;
import com.tools.util.Strings;

import java.util.ArrayList;
import java.util.List;

public final class CourseUserAdapter extends ListItemAdapter<TeacherListResult> {

	/**
	 * Holds the views of a regular teacher row; header rows never get a holder.
	 */
	public final class CourseUserViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView job;
		public TextView link;
		public TextView trainJob;
		public TextView extra;
	}

	/**
	 * Size of the shown list at the moment sortByLetter or groupByCategory last began, that is,
	 * before header rows were added; 0 until one of them runs.
	 */
	private int count = 0;
	/**
	 * Set to 0 by sortByLetter and to 1 by groupByCategory; getView shows the train job only when
	 * it is 1.
	 */
	private int groupMode = 0;
	/**
	 * The full list handed to setData. filter always reads from here, so a new key is not narrowed
	 * by an earlier one.
	 */
	private TeacherListResult data2;

	public CourseUserAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherProfile item = ((TeacherListResult) getData()).getItems().get(
				position);
		// an id of 0 marks a group header row
		if (item.getId() == 0) {
			// Header rows are inflated fresh each time and get no holder tag, so a later regular
			// row cannot reuse one as is.
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.course_user_itemtag, parent, false);
			TextView name = (TextView) convertView
					.findViewById(R.id.course_user_itemtag_name);
			name.setText(item.getExtra());
		} else {
			CourseUserViewHolder holder = null;
			// A recycled view may be a header whose tag holds no holder. In that case holder stays
			// null and a regular row is inflated instead.
			if (convertView != null)
				holder = (CourseUserViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new CourseUserViewHolder();
				convertView = ActivityHelper.getLayoutInflater(context).inflate(
						R.layout.course_user_item, parent, false);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.course_user_item_photo);
				holder.name = (TextView) convertView
						.findViewById(R.id.course_user_item_name);
				holder.job = (TextView) convertView
						.findViewById(R.id.course_user_item_job);
				holder.link = (TextView) convertView
						.findViewById(R.id.course_user_item_link);

				holder.trainJob = (TextView) convertView
						.findViewById(R.id.course_user_item_trainjob);

				holder.extra = (TextView) convertView
						.findViewById(R.id.course_user_item_jkm);
				convertView.setTag(holder);
			}

			holder.name.setText(item.getName());

			// When sex equals "女" the girl drawable is shown; any other value gets the boy
			// drawable. A null sex would throw here.
			if (item.getSex().equals("女")) {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.gender_girl, 0, 0, 0);
			} else {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.gender_boy, 0, 0, 0);
			}

			holder.job.setText(item.getJob());
			holder.link.setText(item.getLink());
			// The train job is cleared first, so a recycled row does not keep a previous item's
			// job when groupMode is 0 or the job is empty.
			holder.trainJob.setText("");

			if (groupMode == 1) {
				if (!Strings.isEmpty(item.getTrainJob())) {
					holder.trainJob.setText("(" + item.getTrainJob() + ")");
				}
			}

			// The jkm value is parsed as HTML, so markup in it shows as styled text.
			holder.extra.setText(Html.fromHtml(item.getJkm()));

			// The default photo is shown until the image loads; loadImageSized gets the view with
			// the URL in its tag and a size of 50 by 65 dp.
			holder.photo.setImageResource(AppResources.DrawableIds.defaultPhoto);
			if (!Strings.isEmpty(item.getPhoto())) {
				holder.photo.setTag(item.getPhoto());
				BitmapUtils.loadImageSized(context, holder.photo,
						DensityUtils.dpToPx(context, 50),
						DensityUtils.dpToPx(context, 65));
			}

			// Photo taps carry tag_second "1" and whole-row taps carry "2", both with the position
			// in tag_first, so the shared click listener can tell which was tapped and for which
			// item.
			holder.photo.setTag(R.string.tag_first, position);
			holder.photo.setTag(R.string.tag_second, "1");
			holder.photo.setOnClickListener(clickListener);

			convertView.setTag(R.string.tag_first, position);
			convertView.setTag(R.string.tag_second, "2");
			convertView.setOnClickListener(clickListener);
		}
		return convertView;
	}

	// keeps the full list so filter() can rebuild the shown items from it
	@Override
	public void setData(TeacherListResult data) {
		// The deep copy gives the shown list its own item container, so clearing it in filter does
		// not empty data2. Its items are then replaced by the entries of the given list.
		this.data2 = data;
		this.data = (TeacherListResult) Cloner.deepCopy(this.data2);
		((TeacherListResult) this.data).clearItems();
		((TeacherListResult) this.data).addAllItems(data.getItems());
	}

	/**
	 * An empty key restores every profile. Otherwise a profile is kept when the key occurs in its
	 * name, job or link, compared case-sensitively: "Li" keeps "Li Ming" but not "li ming". Any
	 * earlier grouping is lost, because items are rebuilt from data2 in their original order.
	 */
	public void filter(String key) {
		((TeacherListResult) data).clearItems();

		for (TeacherProfile item : data2.getItems()) {
			if ((key.equals(""))
					|| (item.getName().indexOf(key) >= 0
							|| item.getJob().indexOf(key) >= 0 || item
							.getLink().indexOf(key) >= 0)) {
				((TeacherListResult) data).addItem(item);
			}
		}
	}

	/**
	 * Returns the pre-header item count from the last grouping, not the number of shown rows.
	 */
	public int getCount2() {
		return count;
	}

	// regroups the items by initial letter, each group led by a header row
	public void sortByLetter() {

		count = ((TeacherListResult) getData()).getItems().size();
		groupMode = 0;

		// Groups follow this order: "*" first, then A to Z. A profile whose English field is none
		// of these single characters matches no group and is dropped when the list is replaced at
		// the end.
		String letters = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		List<TeacherProfile> arr = new ArrayList<TeacherProfile>();
		for (int n = 0; n < letters.length(); n++) {
			int c = 0;
			for (int i = 0; i < ((TeacherListResult) getData()).getItems()
					.size(); i++) {
				TeacherProfile item = ((TeacherListResult) getData())
						.getItems().get(i);

				// A matched item is removed from the source list and i is stepped back, so the
				// element shifted into slot i is not skipped.
				if (item.getEnglish().equals(letters.substring(n, n + 1))) {
					// c counts the rows added for the current letter, so a header with id 0 and
					// the letter as its extra is added only before the first match. For example,
					// English values B, A, B yield A-header, A, B-header, B, B.
					if (c == 0) {
						TeacherProfile p = new TeacherProfile();
						p.setExtra(item.getEnglish());
						p.setId(0);
						arr.add(p);
						c++;
					}
					item.setExtra(item.getEnglish());
					arr.add(item);
					((TeacherListResult) getData()).getItems().remove(i);
					i--;
					c++;
				}
			}
			// Stops once every item has been placed, skipping the remaining letters.
			if (((TeacherListResult) getData()).getItems().size() == 0) {
				break;
			}
		}

		((TeacherListResult) getData()).getItems().clear();
		((TeacherListResult) getData()).getItems().addAll(arr);
	}

	// regroups the items by group number; items of group 0 go last under one header
	public void groupByCategory() {
		count = ((TeacherListResult) getData()).getItems().size();
		groupMode = 1;

		// arr collects profiles with group number 0 under a single header, titled with the first
		// such profile's course title. They are appended after all numbered groups.
		List<TeacherProfile> arr = new ArrayList<TeacherProfile>();
		for (int i = 0; i < ((TeacherListResult) getData()).getItems().size(); i++) {
			TeacherProfile item = ((TeacherListResult) getData()).getItems()
					.get(i);

			if (item.getCourseId1() == 0) {
				if (arr.size() == 0) {
					TeacherProfile p = new TeacherProfile();
					p.setExtra(item.getCourseTitle1());
					p.setId(0);
					arr.add(p);
				}
				item.setExtra(item.getCourseTitle1());
				arr.add(item);
				((TeacherListResult) getData()).getItems().remove(i);
				// The index is stepped back after a removal, so the item moved into slot i is
				// still checked.
				i--;
			}
		}

		List<TeacherProfile> arr3 = new ArrayList<TeacherProfile>();
		// Each pass takes the smallest remaining group number, so groups are emitted in ascending
		// order. For example, group 3 with title "X" gets the header "分组:3(X)".
		while (((TeacherListResult) getData()).getItems().size() > 0) {
			// n starts at the first remaining group number and falls to the minimum over all
			// remaining items; with groups 3, 1, 3, 2 the passes take 1, then 2, then 3.
			int n = ((TeacherListResult) getData()).getItems().get(0).getCourseId1();
			for (TeacherProfile item : ((TeacherListResult) getData()).getItems()) {
				n = Math.min(n, item.getCourseId1());
			}
			int c = 0;
			for (int i = 0; i < ((TeacherListResult) getData()).getItems()
					.size(); i++) {
				TeacherProfile item = ((TeacherListResult) getData())
						.getItems().get(i);

				// Items of group n move to arr3 in their current order, with a header carrying the
				// same label before the first one. Each pass removes at least the item holding the
				// minimum, so the loop ends.
				if (item.getCourseId1() == n) {
					if (c == 0) {
						TeacherProfile p = new TeacherProfile();
						p.setExtra("分组:" + item.getCourseId1() + "("
								+ item.getCourseTitle1() + ")");
						p.setId(0);
						arr3.add(p);
						c++;
					}
					item.setExtra("分组:" + item.getCourseId1() + "("
							+ item.getCourseTitle1() + ")");
					arr3.add(item);
					((TeacherListResult) getData()).getItems().remove(i);
					i--;
					c++;
				}
			}
			if (((TeacherListResult) getData()).getItems().size() == 0) {
				break;
			}
		}

		((TeacherListResult) getData()).getItems().clear();
		((TeacherListResult) getData()).getItems().addAll(arr3);
		((TeacherListResult) getData()).getItems().addAll(arr);
	}
}
