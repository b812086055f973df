/*
 * Fragment with two text views for a title and a content text; setTitle and setContent write into
 * them but are ignored until onCreateView has looked the views up, so callers must set text after
 * the view exists.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

public class PlaySfpaFragment2 extends BaseFragment {

	// Title
	private TextView titleText;
	// Content
	private TextView contentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.play_sfpa_fragment2, null);

		titleText = (TextView) view.findViewById(R.id.play_sfpa_fragment2_title);
		contentText = (TextView) view.findViewById(R.id.play_sfpa_fragment2_content);

		return view;
	}

	public final void setTitle(final CharSequence title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public final void setContent(final CharSequence content) {
		if (contentText != null) {
			contentText.setText(content);
		}
	}
}
