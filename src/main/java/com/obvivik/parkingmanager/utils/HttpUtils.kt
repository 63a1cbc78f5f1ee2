/*
 * Builds a Retrofit instance for a base URL through RetrofitProvider, passing a header map whose
 * "token" entry is the value stored under "sp_token".
 */
package com.obvivik.parkingmanager.utils

import cn.zhimadi.android.common.http.RetrofitProvider
import cn.zhimadi.android.common.util.SpUtils

import java.util.HashMap

import retrofit2.Retrofit

object HttpUtils{
    fun retrofit(baseUrl:String?): Retrofit {
        return RetrofitProvider.newInstance (baseUrl,getHeadParams())
    }
    fun getHeadParams(): HashMap<String, String> {
        val headParams = HashMap<String, String>()
        val sp_token: String = SpUtils.getString("sp_token")
        // The token is read anew on each call, so a changed stored value applies to the next
        // retrofit() call.
        headParams["token"] = sp_token

        return headParams
    }
}
