/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.http;

/** The server's response envelope; code 200 means success. */
public interface IResponse<T> {
    Integer getCode();

    String getMsg();

    T getData();
}
