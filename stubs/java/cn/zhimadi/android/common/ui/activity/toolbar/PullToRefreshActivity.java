/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.activity.toolbar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.Collections;
import java.util.List;

import cn.zhimadi.android.common.entity.BaseListData;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;

/**
 * A paged list: pulling the content's SwipeRefreshLayout calls onLoad(false), reaching the end
 * calls onLoad(true) (when the adapter implements LoadMoreModule). onLoadSuccess(BaseListData)
 * replaces the rows for page start 0 and appends otherwise.
 */
public abstract class PullToRefreshActivity<A extends BaseQuickAdapter<E, ?>, E> extends ListActivity<A, E> {
    private SwipeRefreshLayout refreshLayout;
    private BaseListData<E> listData = new EmptyListData<>();

    @Override
    void onContentCreated() {
        super.onContentCreated();
        refreshLayout = findFirst(getContentLayout(), SwipeRefreshLayout.class);
        if (refreshLayout != null) refreshLayout.setOnRefreshListener(() -> onLoad(false));
        BaseLoadMoreModule loadMore = loadMoreModule();
        if (loadMore != null) {
            loadMore.setOnLoadMoreListener(() -> onLoad(true));
            loadMore.setEnableLoadMore(true);
        }
    }

    /** The last page received (before any: an empty one starting at 0). */
    protected BaseListData<E> getListData() {
        return listData;
    }

    protected void onLoadSuccess(BaseListData<E> data) {
        if (data == null) {
            settleLoading();
            return;
        }
        listData = data;
        List<E> rows = data.getList() == null ? Collections.<E>emptyList() : data.getList();
        Integer start = data.getPageStart();
        if (start == null || start == 0) onLoadSuccess(rows);
        else getAdapter().addData(rows);
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        BaseLoadMoreModule loadMore = loadMoreModule();
        if (loadMore != null) {
            if (Boolean.TRUE.equals(data.isPageNext())) loadMore.loadMoreComplete();
            else loadMore.loadMoreEnd(false);
        }
    }

    /** Also ends a refresh / load-more left running when a request of this screen ends without a page. */
    @Override
    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        FlowableTransformer<T, T> bound = super.bindUntilDestroy();
        return upstream -> Flowable.fromPublisher(bound.apply(upstream)).doAfterTerminate(() -> runOnUiThread(this::settleLoading));
    }

    private void settleLoading() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        BaseLoadMoreModule loadMore = loadMoreModule();
        if (loadMore != null && loadMore.isLoading()) loadMore.loadMoreFail();
    }

    private BaseLoadMoreModule loadMoreModule() {
        return getAdapter() instanceof LoadMoreModule ? getAdapter().getLoadMoreModule() : null;
    }

    private static final class EmptyListData<E> extends BaseListData<E> {
        @Override
        public Integer getPageStart() {
            return 0;
        }

        @Override
        public Boolean isPageNext() {
            return false;
        }

        @Override
        public List<E> getList() {
            return Collections.emptyList();
        }
    }
}
