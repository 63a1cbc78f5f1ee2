/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.activity.toolbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.zhimadi.android.common.mvp.IPageView;
import cn.zhimadi.android.common.ui.view.PageStateView;

/**
 * A list screen: the first RecyclerView in the content layout (one is added if there is none)
 * gets onCreateLayoutManager() and onCreateAdapter(). getList() is the adapter's backing list,
 * so subclasses pass it to their adapter. The page view is the adapter's empty view.
 */
public abstract class ListActivity<A extends BaseQuickAdapter<E, ?>, E> extends ProgressActivity {
    private final List<E> list = new ArrayList<>();
    private A adapter;
    private RecyclerView recyclerView;
    private PageStateView listPageView;

    protected abstract A onCreateAdapter();

    protected abstract void onLoad(boolean isLoadMore);

    @Override
    protected void onLoad() {
        onLoad(false);
    }

    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(this);
    }

    protected void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    protected void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    @Override
    void onContentCreated() {
        if (getContentLayout() == null) setContentView(new FrameLayout(this));
        recyclerView = findFirst(getContentLayout(), RecyclerView.class);
        if (recyclerView == null) {
            recyclerView = new RecyclerView(this);
            getContentLayout().addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        recyclerView.setLayoutManager(onCreateLayoutManager());
        adapter = onCreateAdapter();
        listPageView = new PageStateView(this);
        listPageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listPageView.setRetry(() -> onLoad(false));
        adapter.setEmptyView(listPageView);
        adapter.setOnItemClickListener((a, view, position) -> onItemClick(a, view, position));
        adapter.setOnItemChildClickListener((a, view, position) -> onItemChildClick(a, view, position));
        recyclerView.setAdapter(adapter);
        super.onContentCreated();
    }

    /** Replaces the rows with the given ones (the list may be getList() itself). */
    protected void onLoadSuccess(List<E> data) {
        List<E> rows = data == null ? new ArrayList<>() : new ArrayList<>(data);
        adapter.setList(rows);
        if (rows.isEmpty()) listPageView.showEmpty();
        else listPageView.showContent();
    }

    public A getAdapter() {
        return adapter;
    }

    /** The rows shown: the list the adapter was created with. */
    public List<E> getList() {
        return adapter != null ? adapter.getData() : list;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public IPageView getPageView() {
        return listPageView;
    }
}
