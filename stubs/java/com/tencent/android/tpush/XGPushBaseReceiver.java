/* Stand-in for the Tencent push SDK (TPNS/XG, not served): the receiver apps subclass. A broadcast with ACTION_PUSH_MESSAGE becomes onTextMessage;
 * one with ACTION_FEEDBACK becomes onNotificationClickedResult (extra feedback_type = FEEDBACK_CLICKED; action_type
 * defaults to NotificationAction.clicked) or onNotificationShowedResult (FEEDBACK_SHOWED). Extras: title, content, custom_content. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String EXTRA_TITLE = "title", EXTRA_CONTENT = "content", EXTRA_CUSTOM_CONTENT = "custom_content",
            EXTRA_FEEDBACK_TYPE = "feedback_type", EXTRA_ACTION_TYPE = "action_type";
    public static final int FEEDBACK_CLICKED = 1, FEEDBACK_SHOWED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE), content = intent.getStringExtra(EXTRA_CONTENT),
                custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int type = intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0);
            if (type == FEEDBACK_CLICKED) {
                int action = intent.getIntExtra(EXTRA_ACTION_TYPE, NotificationAction.clicked.getType());
                onNotificationClickedResult(context, new XGPushClickedResult(title, content, custom, action));
            } else if (type == FEEDBACK_SHOWED) {
                onNotificationShowedResult(context, new XGPushShowedResult(title, content, custom));
            }
        }
    }

    /**
     * Only text messages and clicked or showed feedback reach subclasses from onReceive, and
     * feedback of any other type is dropped. These register, tag, attribute and account callbacks
     * are never called here, while the Tencent SDK delivers operation results to them.
     */
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);
    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);
    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onSetAccountResult(Context context, int errorCode, String account);
    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);
}
