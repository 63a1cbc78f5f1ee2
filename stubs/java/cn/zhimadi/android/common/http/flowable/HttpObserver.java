/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.http.flowable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;

import cn.zhimadi.android.common.entity.BaseListData;
import cn.zhimadi.android.common.http.ApiException;
import cn.zhimadi.android.common.mvp.IPageView;
import cn.zhimadi.android.common.util.CommonUtils;
import cn.zhimadi.android.common.util.ToastUtils;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import retrofit2.HttpException;

import org.reactivestreams.Subscription;

/**
 * Subscriber for one request: optional progress dialog and page view, data to onSucceed (null
 * when the call succeeded without data), server errors to onApiException, other errors to onFailed.
 */
public abstract class HttpObserver<T> implements FlowableSubscriber<T> {
    private static final String TAG = "HttpObserver";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ProgressDialog progressDialog;
    private Activity dialogOwner;
    private IPageView pageView;
    private boolean received;

    protected abstract void onSucceed(T data) throws Exception;

    /** Default: toasts errMsg when showToast() is true. */
    protected void onFailed(Throwable e, String errMsg) {
        Log.w(TAG, "request failed: " + errMsg, e);
        if (showToast() && errMsg != null && !errMsg.isEmpty()) ToastUtils.show(errMsg);
    }

    /** The server answered with a code other than success. Default: onFailed with an ApiException. */
    protected void onApiException(Context context, Integer code, String errMsg, T t) {
        onFailed(new ApiException(code, errMsg, t), errMsg);
    }

    protected boolean showToast() {
        return true;
    }

    /** Non-null: a progress dialog is shown on this (activity) context while the request runs. */
    protected Context showProgressDialog() {
        return null;
    }

    /** Non-null: shows loading, then content / empty / error. */
    protected IPageView showPageView() {
        return null;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        pageView = showPageView();
        final Activity activity = findActivity(showProgressDialog());
        runOnMain(() -> {
            if (pageView != null) pageView.showLoading();
            if (activity != null && isAlive(activity)) {
                dialogOwner = activity;
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("加载中...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
        s.request(Long.MAX_VALUE);
    }

    @Override
    public final void onNext(T t) {
        received = true;
        finish(isEmpty(t) ? State.EMPTY : State.CONTENT);
        deliver(t);
    }

    @Override
    public final void onComplete() {
        if (received) return;
        finish(State.EMPTY);
        deliver(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onError(Throwable e) {
        finish(State.ERROR);
        if (e instanceof ApiException) {
            ApiException api = (ApiException) e;
            onApiException(CommonUtils.getContext(), api.getCode(), api.getMsg(), (T) api.getData());
        } else {
            onFailed(e, readableMessage(e));
        }
    }

    private void deliver(T t) {
        try {
            onSucceed(t);
        } catch (Exception e) {
            Log.e(TAG, "onSucceed failed", e);
            onFailed(e, "数据处理异常");
        }
    }

    private enum State { CONTENT, EMPTY, ERROR }

    private void finish(State state) {
        final IPageView page = pageView;
        runOnMain(() -> {
            if (progressDialog != null) {
                try {
                    if (progressDialog.isShowing() && !dialogOwner.isDestroyed()) progressDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // the window is already gone with its activity
                }
                progressDialog = null;
                dialogOwner = null;
            }
            if (page == null) return;
            if (state == State.CONTENT) page.showContent();
            else if (state == State.EMPTY) page.showEmpty();
            else page.showError();
        });
    }

    static String readableMessage(Throwable e) {
        if (e instanceof SocketTimeoutException) return "网络连接超时";
        if (e instanceof UnknownHostException || e instanceof ConnectException) return "网络连接失败，请检查网络";
        if (e instanceof HttpException) return "服务器异常(" + ((HttpException) e).code() + ")";
        if (e instanceof JsonParseException || e instanceof com.google.gson.stream.MalformedJsonException) return "数据解析异常";
        if (e instanceof IOException) return "网络异常";
        return "请求失败";
    }

    private static boolean isEmpty(Object t) {
        if (t == null) return true;
        if (t instanceof Collection) return ((Collection<?>) t).isEmpty();
        if (t instanceof BaseListData) {
            Collection<?> list = ((BaseListData<?>) t).getList();
            return list == null || list.isEmpty();
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }
}
