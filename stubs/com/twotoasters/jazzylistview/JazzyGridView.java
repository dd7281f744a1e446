// Stand-in for JazzyListView's JazzyGridView (not served): a plain GridView; its scroll
// animations are rendering only.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class JazzyGridView extends GridView {

    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
