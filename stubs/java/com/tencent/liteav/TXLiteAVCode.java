/* Stand-in for Tencent TRTC (the served LiteAVSDK_TRTC is native-only with another API): the error code the app compares with. */
package com.tencent.liteav;

public class TXLiteAVCode {
    public static final int ERR_ROOM_ENTER_FAIL = -1;
}
