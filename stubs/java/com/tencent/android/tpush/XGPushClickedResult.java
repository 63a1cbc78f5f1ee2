/* Stand-in for the Tencent push SDK (TPNS/XG, not served): a notification the user acted on; getActionType() is a NotificationAction type. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title, content, customContent;
    private final int actionType;

    public XGPushClickedResult(String title, String content, String customContent, int actionType) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }
    public int getActionType() { return actionType; }
}
