// Stand-in for GraphView 3's LineGraphView: the line chart that GraphView draws.
package com.jjoe64.graphview;

import android.content.Context;

public class LineGraphView extends GraphView {

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawBackground(boolean drawBackground) {
    }

    public void setDrawDataPoints(boolean drawDataPoints) {
    }
}
