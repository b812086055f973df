/*
 * Displays a swipeable, zoomable gallery of the images passed in a serializable Shortcuts extra,
 * with a title and a page counter that update as the page changes. The layout is built only when
 * that extra is present; otherwise the activity stays empty.
 */
package com.galvalix.v.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.app.AppConfig;
import com.galvalix.ui.adapter.ZoomImageAdapter;
import com.galvalix.v.page.Shortcuts;
import com.galvalix.v.view.MyGalleryZoomImageView;

public class MyPhotoActivity extends BaseActivity {
    private MyGalleryZoomImageView galleryView;
    private TextView titleText;
    private TextView counterText;
    private ZoomImageAdapter adapter;
    private Shortcuts shortcuts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the "ImageViewData" extra, shortcuts stays null and all of the setup below
            // is skipped.
            if (extras.containsKey("ImageViewData")) {
                shortcuts = (Shortcuts) extras.getSerializable("ImageViewData");
            }
        }

        if (shortcuts != null) {
            // 外观布局
            setContentView(AppResources.Layout.photoLayout);
            // The real screen size is measured before the adapter is attached, and measured again
            // on each rotation in onConfigurationChanged.
            AppConfig.initRealScreenSize(this);

            // 组件
            galleryView = (MyGalleryZoomImageView) findViewById(AppResources.Id.galleryView);
            galleryView.setOnPageSelectedListener(pageListener);

            titleText = (TextView) findViewById(AppResources.Id.photoTitle);
            counterText = (TextView) findViewById(AppResources.Id.photoCounter);

            adapter = new ZoomImageAdapter(this);
            adapter.setSource(shortcuts);
            galleryView.setAdapter(adapter);

            // A single image needs no counter, so the counter is hidden in that case.
            if (shortcuts.getShortcuts().size() == 1) {
                counterText.setVisibility(View.GONE);
            } else {
                counterText.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait get the same handling: re-measure the real screen size, then
        // reset any zoom applied under the old size.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppConfig.initRealScreenSize(this);
            galleryView.resetZoom();
        }

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppConfig.initRealScreenSize(this);
            galleryView.resetZoom();
        }
    }

    //********** ******************** Handlers ********************* **********//
    private MyGalleryZoomImageView.OnPageSelectedListener pageListener = new MyGalleryZoomImageView.OnPageSelectedListener() {
        @Override
        public void onPageSelected(int position) {
            // The title is the badge of the selected item, and the counter is 1-based, so position
            // 0 of 5 items shows "(1/5)".
            titleText.setText(shortcuts.getShortcuts().get(position).getBadge());
            counterText.setText("(" + (position+1) + "/" + shortcuts.getShortcuts().size()  + ")");
        }
    };
}
