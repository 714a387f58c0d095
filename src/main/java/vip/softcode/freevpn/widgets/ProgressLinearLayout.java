package vip.softcode.freevpn.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A LinearLayout that shows a progress indicator in place of its content while loading.
 */
public class ProgressLinearLayout extends LinearLayout {
    private ProgressBar mProgress;

    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (mProgress == null) {
            mProgress = new ProgressBar(getContext());
            addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setChildrenVisible(false);
    }

    public void showContent() {
        setChildrenVisible(true);
    }

    private void setChildrenVisible(boolean content) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility((child == mProgress) != content ? View.VISIBLE : View.GONE);
        }
    }
}
