/*
 * Lets a zoomed page take touch gestures before the Gallery pages. onTouchEvent feeds every event
 * to a scale detector, whose callback zooms the selected page's MyZoomImageView. A one-finger
 * scroll pans that picture first and falls back to Gallery scrolling only when the picture cannot
 * move sideways. Flings are dropped while the picture is zoomed, and selection changes go to an
 * optional page listener.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Gallery of MyZoomImageView pages: two fingers zoom the current picture, one finger pans it
 * while it is zoomed and turns the page once the picture's edge is reached.
 */
public class MyGalleryZoomImageView extends Gallery {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private OnPageSelectedListener pageSelectedListener;
    private ScaleGestureDetector scaleDetector;

    public MyGalleryZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                MyZoomImageView image = getCurrentImage();
                if (image != null) {
                    // The detector's focus is in gallery coordinates, but zoomBy takes image-view
                    // coordinates. Adding the gallery's screen position and subtracting the
                    // image's converts between them: a focus of 100 in a gallery at screen x 0
                    // over an image at x 40 gives 60.
                    int[] gallery = new int[2];
                    int[] view = new int[2];
                    getLocationOnScreen(gallery);
                    image.getLocationOnScreen(view);
                    image.zoomBy(detector.getScaleFactor(), detector.getFocusX() + gallery[0] - view[0],
                            detector.getFocusY() + gallery[1] - view[1]);
                }
                // Returning true makes the detector measure the next factor from this event, so
                // each call applies only the change since the last one.
                return true;
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public final void setOnPageSelectedListener(OnPageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    /**
     * Shows every loaded picture unzoomed again (e.g. after the screen turned).
     */
    public final void resetZoom() {
        for (int i = 0; i < getChildCount(); i++) {
            MyZoomImageView image = findZoomImage(getChildAt(i));
            if (image != null) {
                image.resetZoom();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a scale gesture runs or more than one finger is down, Gallery never sees the
        // moves, so it neither scrolls nor pages. Only pointer down and pointer up still reach it.
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                super.onTouchEvent(event);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MyZoomImageView image = getCurrentImage();
        // distanceX is the finger movement reversed, hence the negation. When panBy reports no
        // sideways move, for example at the picture's edge, Gallery scrolls toward the next page
        // instead; any vertical move has still been applied.
        if (image != null && image.isZoomed() && image.panBy(-distanceX, -distanceY)) {
            return true;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        MyZoomImageView image = getCurrentImage();
        if (image != null && image.isZoomed()) {
            // Returning false without calling Gallery's onFling keeps a fling from turning the
            // page while the picture is zoomed.
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    private MyZoomImageView getCurrentImage() {
        return findZoomImage(getSelectedView());
    }

    /**
     * A depth-first search that returns the first MyZoomImageView found. A null view, or a page
     * without one, gives null.
     */
    private static MyZoomImageView findZoomImage(View view) {
        if (view instanceof MyZoomImageView) {
            return (MyZoomImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MyZoomImageView image = findZoomImage(group.getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
