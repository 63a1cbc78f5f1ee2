/* Stand-in for Android-PickerView's TimePickerView (not served): a Dialog holding the framework's
 * DatePicker (spinner mode) and, when the type asks for hours/minutes, a 24-hour TimePicker. A custom
 * layout gets the pickers in its view with id R.id.timepicker; otherwise Cancel/OK buttons are added. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Dialog dialog;
    private final View contentView;
    private final DatePicker datePicker;
    private final TimePicker timePicker; // null unless hours or minutes are asked for
    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private boolean settingDate; // no change callbacks while setDate moves the pickers

    public TimePickerView(Context context, boolean[] type, Calendar date, Calendar rangeStart, Calendar rangeEnd,
                          int layoutRes, CustomListener customListener, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, int cancelColor, int submitColor,
                          boolean outSideCancelable) {
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker); // style = spinner mode
        if (rangeStart != null) datePicker.setMinDate(rangeStart.getTimeInMillis());
        if (rangeEnd != null) datePicker.setMaxDate(rangeEnd.getTimeInMillis());
        String[] fields = {"year", "month", "day"};
        // In Android-PickerView a false year, month or day flag always removes that wheel. In this
        // stub a column is hidden only when the framework's spinner has a child view with that
        // system id; otherwise the column stays visible.
        for (int i = 0; i < 3; i++) {
            int id = Resources.getSystem().getIdentifier(fields[i], "id", "android");
            View field = id == 0 ? null : datePicker.findViewById(id);
            if (field != null && !type[i]) field.setVisibility(View.GONE);
        }
        Calendar now = date != null ? date : Calendar.getInstance();
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                (picker, y, m, d) -> changed());
        // A true seconds flag (type[5]) shows a seconds wheel in Android-PickerView, but this stub
        // ignores it. An hour flag alone still brings up minutes too, and because currentDate
        // starts from a cleared Calendar, returned dates always have zero seconds.
        if (type.length > 4 && (type[3] || type[4])) {
            int spinnerStyle = Resources.getSystem().getIdentifier("Widget.TimePicker", "style", "android");
            timePicker = new TimePicker(context, null, 0, spinnerStyle);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((picker, h, m) -> changed());
        } else {
            timePicker = null;
        }

        // This stub always uses a Dialog. Android-PickerView by default lays its picker over the
        // activity's decor view and uses a dialog only when asked.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutRes != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
            ViewGroup holder = contentView.findViewById(R.id.timepicker);
            addPickers(holder != null ? holder : (ViewGroup) contentView);
            if (customListener != null) customListener.customLayout(contentView);
        } else {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout buttons = new LinearLayout(context);
            buttons.addView(button(context, "取消", cancelColor, v -> dismiss()),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(button(context, "确定", submitColor, v -> { returnData(); dismiss(); }),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            column.addView(buttons);
            addPickers(column);
            contentView = column;
        }
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addPickers(ViewGroup parent) {
        parent.addView(datePicker);
        if (timePicker != null) parent.addView(timePicker);
    }

    private static TextView button(Context context, String text, int color, View.OnClickListener click) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(color);
        b.setGravity(Gravity.CENTER);
        b.setPadding(0, 30, 0, 30);
        b.setOnClickListener(click);
        return b;
    }

    private Date currentDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        return c.getTime();
    }

    private void changed() {
        if (!settingDate && changeListener != null) changeListener.onTimeSelectChanged(currentDate());
    }

    /** Confirms: hands the pickers' date to the OnTimeSelectListener (the OK button calls this). */
    public void returnData() {
        if (selectListener != null) selectListener.onTimeSelect(currentDate(), contentView);
    }

    public void setDate(Calendar date) {
        if (date == null) return;
        settingDate = true;
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (timePicker != null) {
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
        }
        settingDate = false;
    }

    public void show() { dialog.show(); }
    public void dismiss() { dialog.dismiss(); }
    public boolean isShowing() { return dialog.isShowing(); }
}
