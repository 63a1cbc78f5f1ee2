/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.http;

/** A response whose code is not success: carries the server's code, message and data. */
public class ApiException extends RuntimeException {
    private final Integer code;
    private final Object data;

    public ApiException(Integer code, String msg, Object data) {
        super(msg != null && !msg.isEmpty() ? msg : "请求失败(" + code + ")");
        this.code = code;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }
}
