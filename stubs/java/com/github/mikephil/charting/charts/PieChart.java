/* Stand-in for MPAndroidChart (not served): a pie chart View drawing one arc per entry, proportional to its value, in the data set's colours. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private float dragDecelerationFrictionCoef = 0.9f, holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private boolean drawHoleEnabled = true, rotationEnabled = true, highlightPerTapEnabled = true;
    private int holeColor = Color.WHITE;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * These values are only stored, and no touch is handled, so friction, drag rotation and tap
     * highlighting have no effect, unlike in MPAndroidChart.
     */
    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }
    public void setDragDecelerationFrictionCoef(float v) { dragDecelerationFrictionCoef = v; }
    public boolean isDrawHoleEnabled() { return drawHoleEnabled; }
    public void setDrawHoleEnabled(boolean v) { drawHoleEnabled = v; invalidate(); }
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float v) { holeRadius = v; invalidate(); }
    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleRadius(float v) { transparentCircleRadius = v; }
    public float getRotationAngle() { return rotationAngle; }
    public void setRotationAngle(float v) { rotationAngle = v; invalidate(); }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setRotationEnabled(boolean v) { rotationEnabled = v; }
    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean v) { highlightPerTapEnabled = v; }
    public void setHoleColor(int color) { holeColor = color; invalidate(); }
    /**
     * These ignore their arguments, while MPAndroidChart uses them for percent values, the
     * transparent circle, the centre text and the entry labels, none of which is drawn here.
     */
    public void setUsePercentValues(boolean percent) {}
    public void setTransparentCircleColor(int color) {}
    public void setTransparentCircleAlpha(int alpha) {}
    public void setDrawCenterText(boolean draw) {}
    public void setDrawEntryLabels(boolean draw) {}
    public void setEntryLabelColor(int color) {}
    public void setEntryLabelTextSize(float size) {}

    @Override
    protected boolean hasEntries(PieData data) {
        return data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    @Override
    protected void drawData(Canvas canvas, PieData data, RectF area) {
        IPieDataSet set = data.getDataSet();
        List<Integer> colors = set.getColors();
        float total = 0;
        for (PieEntry e : set.getEntries()) total += Math.abs(e.getValue());
        if (total == 0) return;
        float r = Math.min(area.width(), area.height()) / 2, cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = Math.abs(set.getEntries().get(i).getValue()) / total * 360f;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHoleEnabled && holeRadius > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
    }
}
