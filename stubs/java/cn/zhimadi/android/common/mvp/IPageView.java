/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.mvp;

/** The state shown for a page's data: loading, the content itself, nothing found, or a failure. */
public interface IPageView {
    void showLoading();

    void showContent();

    void showEmpty();

    void showError();
}
