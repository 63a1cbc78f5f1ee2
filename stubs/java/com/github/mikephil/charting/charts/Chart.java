/* Stand-in for MPAndroidChart (not served): the chart base View. It keeps the data the app gives it and draws it as plain shapes
 * (subclasses); with no data, or no entries, it draws the noDataText. Touch, animation and highlight are not rebuilt. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private T data;
    private String noDataText = "No chart data available.";
    private final RectF extraOffsets = new RectF();

    public Chart(Context context) { this(context, null); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public T getData() { return data; }
    public void setData(T data) { this.data = data; invalidate(); }
    public String getNoDataText() { return noDataText; }
    public void setNoDataText(String text) { noDataText = text; invalidate(); }
    public Description getDescription() { return description; }
    public void setDescription(Description d) { description = d; }
    public Legend getLegend() { return legend; }
    /**
     * Ignores its argument, while MPAndroidChart turns touch gestures on or off with it.
     */
    public void setTouchEnabled(boolean enabled) {}
    /**
     * This and animateY only redraw, while MPAndroidChart draws the given highlights and animates
     * along y over durationMillis with the easing.
     */
    public void highlightValues(Highlight[] highlights) { invalidate(); }
    public void animateY(int durationMillis, Easing.EasingFunction easing) { invalidate(); }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(left, top, right, bottom);
    }

    /** True when the data holds at least one entry to draw. */
    protected abstract boolean hasEntries(T data);

    protected abstract void drawData(Canvas canvas, T data, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        if (data == null || !hasEntries(data)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * d);
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF area = new RectF(getPaddingLeft() + extraOffsets.left * d, getPaddingTop() + extraOffsets.top * d,
                getWidth() - getPaddingRight() - extraOffsets.right * d,
                getHeight() - getPaddingBottom() - extraOffsets.bottom * d);
        if (area.width() > 0 && area.height() > 0) drawData(canvas, data, area);
    }
}
