// Stand-in for GraphView 3's CustomLabelFormatter (GraphView 3 is not served; 4.x is another API).
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}
