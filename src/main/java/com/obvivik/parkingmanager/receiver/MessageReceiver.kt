/*
 * Receives callbacks from the Tencent XG push SDK and acts only on pass-through text messages.
 * Their custom content is parsed into a BizContentEntity and posted on the default EventBus
 * together with the raw string, so subscribers to either type receive it. Clicked and shown
 * notification callbacks only log their custom content, and every other callback is empty and does
 * nothing.
 */
package com.obvivik.parkingmanager.receiver

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.tencent.android.tpush.NotificationAction
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import org.greenrobot.eventbus.EventBus

class MessageReceiver : XGPushBaseReceiver() {
    override fun onRegisterResult(context: Context, i: Int, xgPushRegisterResult: XGPushRegisterResult) {
    }

    override fun onUnregisterResult(context: Context, i: Int) {
    }

    override fun onSetTagResult(context: Context, i: Int, s: String) {
    }

    override fun onDeleteTagResult(context: Context, i: Int, s: String) {
    }

    override fun onTextMessage(context: Context, xgPushTextMessage: XGPushTextMessage) {
        val message = "收到消息:" + xgPushTextMessage.toString()
        // Custom content may be absent, so it is logged and handed on only when it is not null.
        val customContent: String? = xgPushTextMessage.getCustomContent()
        if (customContent != null) {
            Log.e("333",customContent)
            // Parsing happens before either post, so malformed JSON makes Gson throw and neither
            // event is sent. On success the entity goes to BizContentEntity subscribers first,
            // then the raw string goes to String subscribers.
            EventBus.getDefault().post(Gson().fromJson(customContent, BizContentEntity::class.java))
            EventBus.getDefault().post(customContent)
        }
    }

    override fun onNotificationClickedResult(context: Context, xgPushClickedResult: XGPushClickedResult) {
        // Only a click action is logged, and other action types reported here are dropped.
        if (xgPushClickedResult.actionType == NotificationAction.clicked.type) {
            val customContent: String? = xgPushClickedResult.getCustomContent()
            if (customContent != null) {
                Log.e("111",customContent)
            }
        }
    }

    override fun onNotificationShowedResult(context: Context, xgPushShowedResult: XGPushShowedResult) {
        val customContent: String? = xgPushShowedResult.getCustomContent()
        if (customContent != null) {
            Log.e("000",customContent)
        }

    }

    override fun onSetAttributeResult(context: Context, i: Int, s: String) {
    }

    override fun onQueryTagsResult(context: Context, i: Int, s: String, s1: String) {
    }

    override fun onDeleteAttributeResult(context: Context, i: Int, s: String) {
    }

    override fun onSetAccountResult(context: Context, i: Int, s: String) {
    }

    override fun onDeleteAccountResult(context: Context, i: Int, s: String) {
    }
}
