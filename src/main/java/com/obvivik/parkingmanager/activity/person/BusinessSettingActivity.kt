/*
 * Edits the business settings held by SystemSettingsUtils. initView copies each stored value into
 * a checkbox, a radio group or the default plate field, and save reads all views back into a new
 * SystemConfig, passes it to setSystemSettings, and closes the screen. On/off flags are written as
 * "1" for on and an empty string for off, and choices are written as numeric strings. The
 * value-to-button mapping in initView and the button-to-value mapping in save must be changed
 * together.
 */
package com.obvivik.parkingmanager.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.ToastUtils

import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.SystemConfig
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.view.CustomRadioGroup
import com.obvivik.parkingmanager.view.roundview.RoundTextView

/**
 * 功能   业务设置
 */
class BusinessSettingActivity : ToolbarActivity() {
    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, BusinessSettingActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_business_setting)
        this.initView()
    }

    private fun initView() {
        this.setToolbarTitle("业务设置")

        val cbInPrint = this.findViewById<CheckBox>(R.id.cb_in_print)
        cbInPrint.isChecked = SystemSettingsUtils.isInPrint()

        val cbOutPrint = this.findViewById<CheckBox>(R.id.cb_out_print)
        cbOutPrint.isChecked = SystemSettingsUtils.isOutPrint()

        val cbInPhotograph = this.findViewById<CheckBox>(R.id.cb_in_photograph)
        cbInPhotograph.isChecked = SystemSettingsUtils.isInPhotograph()

        val cbOutPhotograph = this.findViewById<CheckBox>(R.id.cb_out_photograph)
        cbOutPhotograph.isChecked = SystemSettingsUtils.isOutPhotograph()

        val rgPrintType = findViewById<CustomRadioGroup>(R.id.rg_print_type)
        // "0" selects rb_print_one and "1" selects rb_print_two; any other stored value passes 0
        // instead of a button id. save writes "2" when neither button is checked.
        rgPrintType.check(
            when {
                SystemSettingsUtils.getPrintType() == "0" -> R.id.rb_print_one
                SystemSettingsUtils.getPrintType() == "1" -> R.id.rb_print_two
                else -> 0
            }
        )

        val cbPrintBarcode = this.findViewById<CheckBox>(R.id.cb_print_barcode)
        cbPrintBarcode.isChecked = SystemSettingsUtils.isPrintBarcode()

        val rgPhotograph = this.findViewById<RadioGroup>(R.id.rg_photograph_mode)
        // Only "0" selects manual recognition; any other value, including an empty one, selects
        // the auto button.
        rgPhotograph.check(
            if (SystemSettingsUtils.getRecognitionType() == "0") R.id.rb_manual_recognition else R.id.rb_manual_auto_recognition
        )

        val rgRecognitionMode = this.findViewById<CustomRadioGroup>(R.id.rg_recognition_mode)
        // "0", "1" and "2" map to rb_bd, rb_online and rb_local, and any other value selects
        // rb_offline. save writes "3" for that case, so an offline choice is saved and read back
        // as "3".
        rgRecognitionMode.check(
            when {
                SystemSettingsUtils.getRecognitionMode() == "0" -> R.id.rb_bd
                SystemSettingsUtils.getRecognitionMode() == "1" -> R.id.rb_online
                SystemSettingsUtils.getRecognitionMode() == "2" -> R.id.rb_local
                else -> R.id.rb_offline
            }
        )

        val cbCall = this.findViewById<CheckBox>(R.id.cb_call)
        cbCall.isChecked = SystemSettingsUtils.isCall()

        val cbInCheck = this.findViewById<CheckBox>(R.id.cb_in_check)
        cbInCheck.isChecked = SystemSettingsUtils.isInCheck()

        this.findViewById<EditText>(R.id.et_default_car_number)
            .setText(SystemSettingsUtils.getDefaultCarNumber())
        // Moves the cursor to the end of the stored text, so a seven-character plate sets the
        // selection to 7.
        this.findViewById<EditText>(R.id.et_default_car_number)
            .setSelection(this.findViewById<EditText>(R.id.et_default_car_number).length())

        this.findViewById<RoundTextView>(R.id.tv_save)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@BusinessSettingActivity.save()
                }
            })
    }

    private fun save() {
        val systemConfig = SystemConfig()
        val cbInPrint = this.findViewById<CheckBox>(R.id.cb_in_print)
        // An unchecked box is saved as an empty string, not "0", and the same holds for every flag
        // below.
        systemConfig.is_in_print = if (cbInPrint.isChecked) "1" else ""

        val cbOutPrint = this.findViewById<CheckBox>(R.id.cb_out_print)
        systemConfig.is_out_print = if (cbOutPrint.isChecked) "1" else ""

        val cbInPhotograph = this.findViewById<CheckBox>(R.id.cb_in_photograph)
        systemConfig.is_in_photograph = if (cbInPhotograph.isChecked) "1" else ""

        val cbOutPhotograph = this.findViewById<CheckBox>(R.id.cb_out_photograph)
        systemConfig.is_out_photograph = if (cbOutPhotograph.isChecked) "1" else ""

        val rbPrintOne = this.findViewById<RadioButton>(R.id.rb_print_one)
        val rbPrintTwo = this.findViewById<RadioButton>(R.id.rb_print_two)
        // The checks run in order, so the first checked button decides the value; with no button
        // checked the value is "2".
        systemConfig.print_type = when {
            rbPrintOne.isChecked -> "0"
            rbPrintTwo.isChecked -> "1"
            else -> "2"
        }
        val cbPrintBarcode = this.findViewById<CheckBox>(R.id.cb_print_barcode)
        systemConfig.is_print_barcode = if (cbPrintBarcode.isChecked) "1" else ""

        val rgPhotograph = this.findViewById<RadioGroup>(R.id.rg_photograph_mode)
        // Only rb_manual_recognition gives "0"; the auto button, or no button checked at all,
        // gives "1".
        systemConfig.recognition_type =
            if (rgPhotograph.checkedRadioButtonId == R.id.rb_manual_recognition) "0" else "1"

        val rbBd = this.findViewById<RadioButton>(R.id.rb_bd)
        val rbOnline = this.findViewById<RadioButton>(R.id.rb_online)
        val rbLocal = this.findViewById<RadioButton>(R.id.rb_local)
        // The order matters here too: rb_bd, rb_online, rb_local, and otherwise "3".
        systemConfig.recognition_mode = when {
            rbBd.isChecked -> "0"
            rbOnline.isChecked -> "1"
            rbLocal.isChecked -> "2"
            else -> "3"
        }
        val cbCall = this.findViewById<CheckBox>(R.id.cb_call)
        systemConfig.is_call = if (cbCall.isChecked) "1" else ""
        val cbInCheck = this.findViewById<CheckBox>(R.id.cb_in_check)
        systemConfig.is_in_check = if (cbInCheck.isChecked) "1" else ""

        val etDefaultCarNumber = this.findViewById<EditText>(R.id.et_default_car_number)
        // The plate text is stored exactly as typed, without trimming, and an empty field stores
        // an empty string.
        systemConfig.default_car_number =etDefaultCarNumber.text.toString()

        // No field is checked before saving, and the toast and finish follow right after the call.
        SystemSettingsUtils.setSystemSettings(systemConfig)
        ToastUtils.show("保存成功")
        this.finish()
    }
}
