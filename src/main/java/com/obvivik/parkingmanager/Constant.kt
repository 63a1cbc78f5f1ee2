/*
 * Holds the app-wide keys for values kept in preferences, fixed document links, a page size and
 * request codes for activity results. All are compile-time constants except BASE_URL. BASE_URL is
 * the default server address that MyApplication.BASE_URL falls back to when nothing is stored
 * under SP_BASE_URL.
 */
package com.obvivik.parkingmanager

object Constant {

    /**
     * MyApplication.BASE_URL reads this only when no address is stored under SP_BASE_URL, and then
     * saves it there, so changing it later does not replace an address already saved.
     */
    var BASE_URL = "http://api.example:7303/"

    const val SP_BASE_URL = "sp_base_url"

    const val SP_IS_CAMERA_PERMISSION_AGREE = "sp_is_camera_permission_agree" // 相机权限

    const val SP_IS_STORAGE_PERMISSION_AGREE = "sp_is_storage_permission_agree" // 存储

    const val SP_IS_ALBUM_PERMISSION_AGREE = "sp_is_album_permission_agree" // 图片

    const val HOME_AGREEMENT_URL = "http://docs.example/appxy/fwxy.html"
    const val HOME_PRIVACY_POLICY_URL = "http://docs.example/appxy/yszc.html"

    const val SP_PRIVATE_AGREE = "sp_private_agree" // 协议

    const val SP_REMEMBER_PSD = "sp_remember_psd" // 记住密码

    const val SP_USER_ACCOUNT = "sp_user_account" // 用户账号

    const val SP_USER_PSD = "sp_user_psd" // 用户密码

    const val SP_USER_ID = "sp_user_id"

    const val SP_USER_NAME = "sp_user_name"

    const val SP_PARK_ID = "sp_park_id"

    const val SP_SYSTEM_SETTINGS = "sp_system_settings" // 系统设置

    const val SP_AUTH = "sp_token"

    const val SP_PLAY_FLAG = "sp_play_flag" // 语音

    const val SP_ONLINE_FLAG = "sp_online_flag"

    const val PAGE_NUMBER = 20

    /**
     * Request codes run from 101 to 113 with no repeats, so a result handler can tell each call
     * apart by its code alone.
     */
    const val REQUEST_CODE_PARK_LIST = 101
    const val REQUEST_CODE_BERTH_PAY = 102
    const val REQUEST_CODE_SCAN_COLLECT = 103
    const val REQUEST_CODE_CAR_NUMBER_SELECT = 104
    const val REQUEST_CODE_START_CAMERA = 105
    const val REQUEST_CODE_CAR_OWE = 106
    const val REQUEST_CODE_IMAGE_CAMERA = 107
    const val REQUEST_CODE_CAMERA = 108
    const val REQUEST_CODE_ENTRY = 109
    const val REQUEST_CODE_OUT = 110
    const val REQUEST_CODE_MODIFY_CAR_NUMBER = 111
    const val REQUEST_CODE_RECOGNITION_CAR = 112
    const val OVERLAY_PERMISSION_REQ_CODE = 113

    const val SP_PUSH_TOKEN = "sp_push_token"
    const val SP_HMS_TOKEN = "sp_hms_token"
    const val SP_XM_TOKEN = "sp_xm_token"
    const val SP_OPPO_TOKEN = "sp_oppo_token"

}
