/*
 * Stores the system configuration as JSON under "sp_system_settings" and reads it back on demand.
 * Every getter parses the stored JSON again, so values set by setSystemSettings are seen by the
 * next call. The is* getters return true only when the field is exactly the string "1".
 */
package com.obvivik.parkingmanager.utils

import android.text.TextUtils

import cn.zhimadi.android.common.util.SpUtils

import com.google.gson.Gson
import com.obvivik.parkingmanager.entity.SystemConfig

object SystemSettingsUtils{

    fun setSystemSettings(salesSettings: SystemConfig?) {
        // A null config is serialized as well; reading it back may then produce null, which the
        // getters treat as unset.
        val strConfig = Gson().toJson(salesSettings)
        SpUtils.put("sp_system_settings", strConfig)
    }

    fun getConfig():SystemConfig? {
        val string = SpUtils.getString("sp_system_settings")
        // An empty or missing stored value gives a default SystemConfig instead of null.
        return if(TextUtils.isEmpty(string)) SystemConfig() else Gson().fromJson(string,SystemConfig::class.java)
    }

    fun isInPrint():Boolean{
        val config = getConfig()
        // Any value other than "1", including null or a missing config, counts as false.
        return "1" == config?.is_in_print
    }
    fun isOutPrint():Boolean{
        val config = getConfig()
        return "1" == config?.is_out_print
    }
    fun isInPhotograph():Boolean{
        val config = getConfig()
        return "1" == config?.is_in_photograph
    }
    fun isOutPhotograph():Boolean{
        val config = getConfig()
        return "1" == config?.is_out_photograph
    }
    fun getPrintType():String?{
        val config = getConfig()
        return config?.print_type
    }
    fun isPrintBarcode():Boolean{
        val config = getConfig()
        return "1" == config?.is_print_barcode
    }
    fun getRecognitionType():String?{
        val config = getConfig()
        return config?.recognition_type
    }
    fun getRecognitionMode():String?{
        val config = getConfig()
        return config?.recognition_mode
    }
    fun isCall():Boolean{
        val config = getConfig()
        return "1" == config?.is_call
    }
    fun isInCheck():Boolean{
        val config = getConfig()
        return "1" == config?.is_in_check
    }
    fun getDefaultCarNumber():String?{
        val config = getConfig()
        return config?.default_car_number
    }
}
