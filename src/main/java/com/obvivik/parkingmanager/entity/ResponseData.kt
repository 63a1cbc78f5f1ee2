package com.obvivik.parkingmanager.entity

import cn.zhimadi.android.common.http.IResponse
import java.io.Serializable

/**
 * The server's reply envelope: {"code": 200, "msg": "...", "data": ...}. Code 200 means success;
 * ResponseTransformer turns it into the bare data, or into an error carrying code and msg.
 * The fields stay private because Gson reads fields and the library interface asks for Java
 * getters.
 */
class ResponseData<T> : IResponse<T>, Serializable {
    private var code: Int? = null
    private var msg: String? = null
    private var data: T? = null

    override fun getCode(): Int? = code

    override fun getMsg(): String? = msg

    override fun getData(): T? = data
}
