package com.velnenor.wearable.watchface2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * Extends {@link GridLayout}. Keeps track of which child view that is currently selected and
 * handles selection and deselection of already selected views.
 */
public class SelectionLayout extends GridLayout {
    /**
     * At most one child is selected; null until something is selected.
     */
    private View mSelected;
    private OnChildClickedListener mOnChildClickedListener;
    private final View.OnClickListener mOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectView(v);

                    if (mOnChildClickedListener != null) {
                        mOnChildClickedListener.onChildClicked(v);
                    }
                }
            };

    public SelectionLayout(Context context) {
        super(context);
    }

    public SelectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the {@link OnChildClickedListener}.
     * @param onChildClickedListener The listener.
     */
    public void setOnChildClickedListener(OnChildClickedListener onChildClickedListener) {
        // Click handlers go only to children present now; views added later get none.
        mOnChildClickedListener = onChildClickedListener;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Gets the current selected view.
     * @return The currently selected view.
     */
    public View getSelectedView() {
        return mSelected;
    }

    /**
     * Gets the index of the current selected view.
     * @return The index of the currently selected view.
     */
    public int getSelectedIndex() {
        // Gives -1 when nothing is selected.
        return indexOfChild(mSelected);
    }

    /**
     * Gets the tag of the current selected view.
     * @return The tag of the currently selected view.
     */
    public Object getSelectedTag() {
        return mSelected != null ? mSelected.getTag() : null;
    }

    /**
     * Select a specific child by index.
     * @param index The index to select.
     * @return True if child was selected, otherwise false.
     */
    public boolean selectChild(int index) {
        // Out-of-range indexes give null from getChildAt and so return false.
        return selectView(getChildAt(index));
    }

    /**
     * Select a specific child by tag.
     * @param tag The tag to select.
     * @return True if child was selected, otherwise false.
     */
    public boolean selectChild(Object tag) {
        return selectView(findViewWithTag(tag));
    }

    /**
     * Only ImageLabel children can be selected; anything else, null included, leaves the selection
     * unchanged and returns false.
     */
    private boolean selectView(View v) {
        boolean ret = true;
        if (v instanceof ImageLabel) {
            // The new view is selected before the old one is cleared; reselecting the current view
            // changes nothing.
            v.setSelected(true);

            if (mSelected != null && v != mSelected) {
                mSelected.setSelected(false);
            }

            mSelected = v;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Applies to each ImageLabel child; whether each one actually changed is not reported.
     */
    public void togglePrimarySecondary(boolean usePrimary) {
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof ImageLabel) {
                ((ImageLabel) v).togglePrimarySecondary(usePrimary);
            }
        }
    }

    public void setTint(int tint) {
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof ImageLabel) {
                ((ImageLabel) v).setTint(tint);
            }
        }
    }

    public interface OnChildClickedListener {
        void onChildClicked(View view);
    }
}
