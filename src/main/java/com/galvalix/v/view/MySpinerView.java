/*
 * A TextView that acts as a drop-down selector. Tapping it opens a SpinnerPopup as wide as the
 * view, listing SpinerItems, and picking one shows its label and stores its index. The arrow on
 * the right points up while the popup is open and back down once it is dismissed. The popup opens
 * below the view, or above it after showAbove.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.app.DensityUtils;

import java.io.Serializable;
import java.util.List;

public class MySpinerView extends TextView {
    /**
     * A value and label pair: the label is what the view shows, the value is what getSelectedValue
     * returns.
     */
    public static final class SpinerItem implements Serializable {
        public SpinerItem() {
        }

        public SpinerItem(int value, String label) {
            this.value = value;
            this.label = label;
        }

        private int value;
        private String label;

        public int getValue() {
            return this.value;
        }

        public String getLabel() {
            return this.label;
        }
    }

    public interface SpinerSelectListener {
    }

    protected SpinerSelectListener selectionListener;

    private static final int DROP_DOWN = 1;
    private static final int DROP_UP = 2;

    private int dropMode = DROP_DOWN;

    private SpinnerPopup popup;
    private SpinnerPopup.OnSelectListener itemClickListener;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * -1 means nothing is selected; setItems resets it, and only the popup's select callback
     * changes it otherwise.
     */
    private int selectedIndex = -1;

    public MySpinerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySpinerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        itemClickListener = new SpinnerPopup.OnSelectListener() {
            // index is used directly as a position in the popup's items, so it must be within that
            // list.
            public void onSelect(int index) {
                popup.dismiss();

                selectedIndex = index;
                MySpinerView.this.setText(popup.getItems().get(selectedIndex).getLabel());

                if (selectionListener != null) {
                }
            }
        };
        dismissListener = new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                setArrowDrawable(AppResources.DrawableIds.arrowDownIcon);
            }
        };

        popup = new SpinnerPopup(this.getContext());
        popup.setOnSelectListener(itemClickListener);
        popup.setOnDismissListener(dismissListener);

        this.setBackgroundResource(AppResources.DrawableIds.spinnerBackground);
        this.setArrowDrawable(AppResources.DrawableIds.arrowDownIcon);
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Without items the tap does nothing.
                if (popup.getItems() != null) {
                    int offset = 0;
                    if (dropMode == DROP_UP) {
                        // For DROP_UP the popup is shifted up by an estimated 50dp per item plus
                        // 1dp, plus this view's height, so it ends above the view; 3 items give
                        // 151dp in px plus the height.
                        offset = DensityUtils.dpToPx(getContext(), popup.getItems().size() * 50 + 1) + MySpinerView.this.getHeight();
                    }

                    popup.setWidth(MySpinerView.this.getWidth());
                    popup.showAsDropDown(MySpinerView.this, 0, -offset);
                    setArrowDrawable(AppResources.DrawableIds.arrowUpIcon);
                }
            }
        });
    }

    private void setArrowDrawable(int id) {
        Drawable arrow = getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        setCompoundDrawables(null, null, arrow, null);
    }

    public void showAbove() {
        dropMode = DROP_UP;
    }

    public void setItems(List<SpinerItem> list) {
        this.popup.setItems(list);
        // Resets the index, since the old one may point past the new list; the shown label is left
        // as it was.
        selectedIndex = -1;
    }

    public void selectFirst() {
        // Runs the same path as tapping the first item when the list is non-empty; items must have
        // been set.
        if (this.popup.getItems().size() - 1 >= 0) {
            itemClickListener.onSelect(0);
        }
    }

    public int getSelectedValue() {
        // An item whose value is -1 cannot be told apart from no selection.
        return (selectedIndex != -1) ? this.popup.getItems().get(selectedIndex).getValue() : -1;
    }
}
