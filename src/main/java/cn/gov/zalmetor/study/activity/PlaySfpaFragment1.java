/*
 * Fragment with one ImageView for a slide image; showPpt puts the URL in the view's tag, asks
 * BitmapUtils to load it, and does nothing before onCreateView has found the view.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.gov.zalmetor.study.R;

import com.galvalix.app.BitmapUtils;

public class PlaySfpaFragment1 extends BaseFragment {

	// PPT
	private ImageView pptImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.play_sfpa_fragment1, null);

		pptImage = (ImageView) view.findViewById(R.id.play_sfpa_fragment1_ppt);

		return view;
	}

	public final void showPpt(final String pptUrl) {
		if (pptImage != null) {
			pptImage.setTag(pptUrl);
			BitmapUtils.loadImage(this.getActivity(), pptImage);
		}
	}
}
