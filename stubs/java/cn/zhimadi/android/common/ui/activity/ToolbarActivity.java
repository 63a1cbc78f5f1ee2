/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import cn.zhimadi.android.common.util.UiUtils;

/**
 * Puts whatever is passed to setContentView under a toolbar with the title and a back arrow.
 * Title: setToolbarTitle(..) if called, else onCreateToolbarTitle(), else getToolbarTitle(),
 * else the activity's label.
 */
public class ToolbarActivity extends BaseActivity {
    private Toolbar toolbar;
    private FrameLayout contentLayout;
    private CharSequence toolbarTitle;

    protected CharSequence onCreateToolbarTitle() {
        return null;
    }

    protected CharSequence getToolbarTitle() {
        return null;
    }

    public void setToolbarTitle(CharSequence title) {
        toolbarTitle = title;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
        else if (toolbar != null) toolbar.setTitle(title);
    }

    /** The frame under the toolbar that holds the content (null before setContentView). */
    protected FrameLayout getContentLayout() {
        return contentLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, prepareContentLayout(), true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        prepareContentLayout().addView(view, params);
    }

    private FrameLayout prepareContentLayout() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            return contentLayout;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int background = primaryColor();
        int foreground = ColorUtils.calculateLuminance(background) < 0.5 ? Color.WHITE : Color.BLACK;
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(foreground);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(this, 56f)));
        contentLayout = new FrameLayout(this);
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        try {
            setSupportActionBar(toolbar);
        } catch (IllegalStateException windowHasActionBar) {
            root.removeView(toolbar);
            toolbar = null;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable arrow = toolbar == null ? null : toolbar.getNavigationIcon();
        if (arrow != null) arrow.mutate().setTint(foreground);
        CharSequence title = toolbarTitle;
        if (title == null) title = onCreateToolbarTitle();
        if (title == null) title = getToolbarTitle();
        if (title == null) title = getTitle();
        setToolbarTitle(title);
        return contentLayout;
    }

    private int primaryColor() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF333333;
    }

    /** The back arrow acts like the back key (so a screen's own back handling applies). */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
