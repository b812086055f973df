/*
 * Fragment with two text views for a speaker and the speaker's details; setSpeaker and
 * setSpeakerInfo write into them but are ignored until onCreateView has looked the views up, so
 * text set earlier is lost.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

public class PlaySfpaFragment3 extends BaseFragment {

	// 讲者
	private TextView speakerText;
	// 讲者信息
	private TextView speakerInfoText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.play_sfpa_fragment3, null);

		speakerText = (TextView) view.findViewById(R.id.play_sfpa_fragment3_speaker);
		speakerInfoText = (TextView) view.findViewById(R.id.play_sfpa_fragment3_speaker_information);

		return view;

	}

	public final void setSpeaker(final CharSequence speaker) {
		if (speakerText != null) {
			speakerText.setText(speaker);
		}
	}

	public final void setSpeakerInfo(final CharSequence speakerInfo) {
		if (speakerInfoText != null) {
			speakerInfoText.setText(speakerInfo);
		}
	}
}
