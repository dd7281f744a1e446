// Stand-in for GraphView 3 (not served): a plain view that draws its series as lines scaled to
// the view, with the title, the Y bounds (manual or from the data) and labels from the formatter.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike GraphView 3, where subclasses such as LineGraphView draw each series, this stub draws
 * everything in its own onDraw. It takes the X and Y bounds across all series, replacing Y with
 * the manual bounds when set, scales each segment to the view, and labels only the minimum and
 * maximum of each axis.
 */
public abstract class GraphView extends View {
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title;
    private CustomLabelFormatter labelFormatter;
    private boolean manualYAxis;
    private double manualMaxY;
    private double manualMinY;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        labelFormatter = formatter;
    }

    /**
     * The argument is ignored here, whereas in GraphView 3 this turns on pinch zoom and scrolling.
     */
    public void setScalable(boolean scalable) {
    }

    /**
     * The argument is ignored here, whereas in GraphView 3 this lets the viewport be scrolled.
     */
    public void setScrollable(boolean scrollable) {
    }

    public void setManualYAxis(boolean manual) {
        manualYAxis = manual;
    }

    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYAxis = true;
    }

    public void addSeries(GraphViewSeries s) {
        s.graphView = this;
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        for (GraphViewSeries s : series) {
            s.graphView = null;
        }
        series.clear();
        invalidate();
    }

    public void redrawAll() {
        invalidate();
    }

    private String label(double value, boolean isValueX) {
        return labelFormatter != null ? labelFormatter.formatLabel(value, isValueX) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float top = 40;
        float bottom = height - 30;
        paint.setTextSize(24);
        paint.setColor(Color.WHITE);
        if (title != null) {
            canvas.drawText(title, 10, 28, paint);
        }

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphView.GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (manualYAxis) {
            minY = manualMinY;
            maxY = manualMaxY;
        }
        if (minX > maxX) {
            return;
        }
        double rangeX = maxX > minX ? maxX - minX : 1;
        double rangeY = maxY > minY ? maxY - minY : 1;

        paint.setColor(style.gridColor);
        for (int i = 0; i < style.numVerticalLabels; i++) {
            float y = bottom - (bottom - top) * i / Math.max(1, style.numVerticalLabels - 1);
            canvas.drawLine(0, y, width, y, paint);
        }
        paint.setColor(style.verticalLabelsColor);
        canvas.drawText(label(maxY, false), 10, top + 24, paint);
        canvas.drawText(label(minY, false), 10, bottom, paint);
        paint.setColor(style.horizontalLabelsColor);
        canvas.drawText(label(minX, true), 10, height - 4, paint);
        canvas.drawText(label(maxX, true), width - 80, height - 4, paint);

        for (GraphViewSeries s : series) {
            paint.setColor(s.style.color);
            paint.setStrokeWidth(s.style.thickness);
            for (int i = 1; i < s.values.length; i++) {
                GraphViewData a = s.values[i - 1];
                GraphViewData b = s.values[i];
                canvas.drawLine((float) ((a.valueX - minX) / rangeX * width),
                        (float) (bottom - (a.valueY - minY) / rangeY * (bottom - top)),
                        (float) ((b.valueX - minX) / rangeX * width),
                        (float) (bottom - (b.valueY - minY) / rangeY * (bottom - top)), paint);
            }
        }
    }

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }
}
