/**
 * Stand-in for the expandable layout library: a FrameLayout that starts collapsed. Collapsed is
 * GONE and expanded is VISIBLE (no animation).
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        // Ignores the XML expanded attribute, unlike the library.
        super(context, attrs);
        setExpanded(false);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void setExpanded(boolean expanded) {
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
