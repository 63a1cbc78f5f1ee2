/* Stand-in for Android-PickerView's TimePickerBuilder (not served): collects the options the app sets and
 * builds a TimePickerView over the framework's DatePicker/TimePicker. Wheel cosmetics (visible item count,
 * line spacing, alpha gradient) have no counterpart there and are accepted without effect. */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import java.util.Calendar;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener selectListener;
    private OnTimeSelectChangeListener changeListener;
    private Calendar date, rangeStart, rangeEnd;
    private boolean[] type = {true, true, true, false, false, false}; // year month day hour minute second
    private int cancelColor = Color.GRAY, submitColor = Color.BLUE, layoutRes;
    private CustomListener customListener;
    private boolean outSideCancelable = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener l) { changeListener = l; return this; }
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }
    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }
    /**
     * In Android-PickerView these three setters change the wheels' visible row count, row spacing
     * and fading toward the edges; this stub's framework pickers take none of them, so each setter
     * only returns the builder.
     */
    public TimePickerBuilder setItemVisibleCount(int count) { return this; }
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) { return this; }
    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) { return this; }
    public TimePickerBuilder setCancelColor(int color) { cancelColor = color; return this; }
    public TimePickerBuilder setSubmitColor(int color) { submitColor = color; return this; }
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { rangeStart = start; rangeEnd = end; return this; }

    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, type, date, rangeStart, rangeEnd, layoutRes, customListener,
                selectListener, changeListener, cancelColor, submitColor, outSideCancelable);
    }
}
