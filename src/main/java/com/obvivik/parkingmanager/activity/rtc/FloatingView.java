/*
 * Keeps at most one badge window attached: floatView is both the attached view and the shown flag,
 * so show() does nothing while a badge is up and hide() clears it after removal. The listener is
 * read when the badge is tapped, so it may be set before or after show(). Only the application
 * context is kept, so the badge holds no activity.
 */
package com.obvivik.parkingmanager.activity.rtc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvivik.parkingmanager.R;

/**
 * A small badge floating over other apps while a call goes on (it needs the draw-over-apps
 * permission, Constant.OVERLAY_PERMISSION_REQ_CODE). Tapping it removes it and passes the tap to
 * the listener, which brings the call back.
 */
public class FloatingView {
    private final Context context;
    private final WindowManager windowManager;
    private View floatView;
    private View.OnClickListener listener;

    public FloatingView(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShown() {
        return floatView != null;
    }

    public void show() {
        if (floatView != null) {
            return;
        }
        TextView badge = new TextView(context);
        badge.setText("视频通话中");
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 10 dp in pixels, e.g. 30 px at density 3; it also sets the vertical offset below.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        badge.setPadding(padding, padding, padding, padding);
        badge.setBackgroundColor(ContextCompat.getColor(context, R.color.color_40));
        // The badge is removed before the listener runs, and the listener gets the badge view.
        badge.setOnClickListener(v -> {
            hide();
            if (listener != null) {
                listener.onClick(v);
            }
        });

        // Android 8.0 and later only accept TYPE_APPLICATION_OVERLAY for overlays added by apps;
        // older releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE passes key input to the app underneath while the badge still takes
        // taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        // Twenty paddings down from the top, e.g. 600 px at density 3.
        params.y = padding * 20;
        windowManager.addView(badge, params);
        // Set only after addView returns, so a failed add leaves isShown() false.
        floatView = badge;
    }

    public void setOnPopupItemClickListener(View.OnClickListener l) {
        listener = l;
    }

    private void hide() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
