/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.activity.toolbar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zhimadi.android.common.mvp.IPageView;
import cn.zhimadi.android.common.ui.activity.ToolbarActivity;
import cn.zhimadi.android.common.ui.view.PageStateView;

/**
 * A toolbar screen with a content layout: onCreate sets onCreateContentResId(), then onInit();
 * onLoad() runs on the first resume and on every later one while isOpenResumeLoad().
 * When isLoadComplete() is false the page view covers the content with a loading state until
 * the screen shows it otherwise (e.g. by returning getPageView() from HttpObserver.showPageView()).
 */
public class ProgressActivity extends ToolbarActivity {
    private boolean loaded;
    private PageStateView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentResId = onCreateContentResId();
        if (contentResId != 0) setContentView(contentResId);
        onContentCreated();
        onInit(savedInstanceState);
    }

    /** Called after the content is set and before onInit. */
    void onContentCreated() {
        if (!isLoadComplete()) getPageView().showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded || isOpenResumeLoad()) {
            loaded = true;
            onLoad();
        }
    }

    protected int onCreateContentResId() {
        return 0;
    }

    protected void onInit(Bundle savedInstanceState) {
    }

    protected void onLoad() {
    }

    protected boolean isOpenResumeLoad() {
        return true;
    }

    protected boolean isLoadComplete() {
        return true;
    }

    public IPageView getPageView() {
        if (pageView == null) {
            if (getContentLayout() == null) setContentView(new FrameLayout(this));
            pageView = PageStateView.cover(getContentLayout(), this::onLoad);
        }
        return pageView;
    }

    /** The first view of the given type in root's tree (depth first), or null. */
    static <V extends View> V findFirst(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
