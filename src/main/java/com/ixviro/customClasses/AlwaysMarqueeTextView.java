package com.ixviro.customClasses;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Keeps the marquee scrolling without real focus by reporting itself as focused whenever
 * alwaysMarquee is set.
 */
public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) { super(context); }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    protected boolean alwaysMarquee = false;

    /**
     * You can active marquee on an object using the android:fadingEdge and android:ellipsize
     * properties (see setFadingEdge()) but the view should be focused and it's not always easy to
     * control.
     * Example:
     *      <AlwaysMarqueeTextView
     *          android:id="@+id/news_item_title"
     *          android:layout_width="0dp"
     *          android:layout_weight="7"
     *          android:layout_height="wrap_content"
     *          android:singleLine="true"
     *          android:ellipsize="marquee"
     *          android:fadingEdge="horizontal"
     *          android:textSize="12sp" />
     */
    @Override
    public boolean isFocused() {
        // TextView only animates a marquee while focused or selected, so returning true here keeps
        // it running after focus leaves.
        return alwaysMarquee || super.isFocused();
    }

    public void setAlwaysMarquee(boolean alwaysMarquee) {
        // Selection also starts the marquee; setSingleLine is needed because marquee ellipsizing
        // only applies to single-line text.
        this.setSelected(alwaysMarquee);
        this.setSingleLine(alwaysMarquee);
        // Turning it off leaves the ellipsize mode as it was; only selection and single-line are
        // reset.
        if (alwaysMarquee) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        this.alwaysMarquee = alwaysMarquee;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Focus loss is swallowed so the view never stops its marquee when focus moves away.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus loss is swallowed for the same reason.
        if (focused)
            super.onWindowFocusChanged(focused);
    }
}
