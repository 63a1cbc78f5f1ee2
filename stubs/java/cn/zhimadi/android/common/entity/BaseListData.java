/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.entity;

import java.io.Serializable;
import java.util.List;

/** One page of a paged list; pages are addressed by a row offset ("start"). */
public abstract class BaseListData<T> implements Serializable {
    public static final int PAGE_SIZE = 20;

    private int start;

    /** The row offset this page was loaded from (null or 0: first page). */
    public abstract Integer getPageStart();

    /** TRUE while another page may follow. */
    public abstract Boolean isPageNext();

    public abstract List<T> getList();

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /** The offset to request: 0 on refresh, else this page's offset plus one page. */
    public int getPageStart(boolean isLoadMore) {
        if (!isLoadMore) return 0;
        Integer current = getPageStart();
        return (current == null ? 0 : current) + PAGE_SIZE;
    }
}
