/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zhimadi.android.common.mvp.IPageView;
import cn.zhimadi.android.common.util.UiUtils;

/**
 * A plain IPageView: a spinner or a message, hidden while content shows. A tap in the error
 * state runs the retry action.
 */
public class PageStateView extends FrameLayout implements IPageView {
    public static final String EMPTY_TEXT = "暂无数据";
    public static final String ERROR_TEXT = "加载失败，点击重试";

    private final ProgressBar progressBar;
    private final TextView messageView;
    private Runnable retry;

    public PageStateView(Context context) {
        super(context);
        int padding = UiUtils.dp2px(context, 24f);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(15f);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (ERROR_TEXT.contentEquals(messageView.getText()) && retry != null) retry.run();
        });
        showContent();
    }

    /** A white page view laid over all of parent; a tap on its error runs retry. */
    public static PageStateView cover(ViewGroup parent, Runnable retry) {
        PageStateView view = new PageStateView(parent.getContext());
        view.setBackgroundColor(Color.WHITE);
        view.setRetry(retry);
        parent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setRetry(Runnable retry) {
        this.retry = retry;
    }

    @Override
    public void showLoading() {
        show(true, "");
    }

    @Override
    public void showContent() {
        setVisibility(GONE);
    }

    @Override
    public void showEmpty() {
        show(false, EMPTY_TEXT);
    }

    @Override
    public void showError() {
        show(false, ERROR_TEXT);
    }

    private void show(boolean loading, String message) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setVisibility(loading ? GONE : VISIBLE);
        messageView.setText(message);
        setVisibility(VISIBLE);
    }
}
