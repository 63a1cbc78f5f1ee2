/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cn.zhimadi.android.common.mvp.IPageView;
import cn.zhimadi.android.common.ui.LifecycleBinder;
import cn.zhimadi.android.common.ui.view.PageStateView;
import io.reactivex.rxjava3.core.FlowableTransformer;

/**
 * A fragment showing onCreateContentResId(): onInit(view, state) once the view exists, onLoad()
 * on the first resume of each view and on every later resume while isOpenResumeLoad().
 * When isLoadComplete() is false the page view covers the content with a loading state until
 * the fragment shows it otherwise.
 */
public abstract class ProgressFragment extends Fragment {
    private final LifecycleBinder binder = new LifecycleBinder();
    private PageStateView pageView;
    private boolean loaded;

    protected abstract int onCreateContentResId();

    protected void onInit(View view, Bundle savedInstanceState) {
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
        return pageView;
    }

    /** Cuts the stream when this fragment's view (or the fragment) is destroyed. */
    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        return binder.bindUntilDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        inflater.inflate(onCreateContentResId(), root, true);
        pageView = PageStateView.cover(root, this::onLoad);
        if (!isLoadComplete()) pageView.showLoading();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaded = false;
        onInit(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded || isOpenResumeLoad()) {
            loaded = true;
            onLoad();
        }
    }

    @Override
    public void onDestroyView() {
        binder.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        binder.destroy();
        super.onDestroy();
    }
}
