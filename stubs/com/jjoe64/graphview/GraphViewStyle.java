// Stand-in for GraphView 3's style object: the colours and label counts a GraphView draws with.
package com.jjoe64.graphview;

import android.graphics.Color;

/**
 * Colour and count setters; this stub's drawing never reads numHorizontalLabels, unlike GraphView
 * 3.
 */
public class GraphViewStyle {
    int gridColor = Color.DKGRAY;
    int horizontalLabelsColor = Color.WHITE;
    int verticalLabelsColor = Color.WHITE;
    int numVerticalLabels = 5;
    int numHorizontalLabels = 5;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setNumVerticalLabels(int count) {
        numVerticalLabels = count;
    }

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }
}
