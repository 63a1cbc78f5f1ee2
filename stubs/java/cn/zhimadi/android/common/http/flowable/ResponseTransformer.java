/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.http.flowable;

import cn.zhimadi.android.common.http.ApiException;
import cn.zhimadi.android.common.http.IResponse;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;

public final class ResponseTransformer {
    /** The envelope code of a successful call. */
    public static final int SUCCESS_CODE = 200;

    private ResponseTransformer() {
    }

    /**
     * Unwraps the envelope: success with data emits the data, success without data completes
     * with no item (HttpObserver then calls onSucceed(null)), any other code fails with an
     * ApiException(code, msg, data).
     */
    public static <T> FlowableTransformer<IResponse<T>, T> transform() {
        return upstream -> upstream.flatMap(response -> {
            Integer code = response.getCode();
            if (code != null && code == SUCCESS_CODE) {
                T data = response.getData();
                return data == null ? Flowable.<T>empty() : Flowable.just(data);
            }
            return Flowable.<T>error(new ApiException(code, response.getMsg(), response.getData()));
        });
    }
}
