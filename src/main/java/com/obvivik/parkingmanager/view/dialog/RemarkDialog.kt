/*
 * Shows a full-width dialog with no title that collects a free-text remark and reports it to the
 * caller through the OnClickListener registered with setOnClickListener. Cancel reports null and
 * confirm reports the typed text, and both taps close the dialog. The listener is read at tap
 * time, so it must be registered before the user presses a button.
 */
package com.obvivik.parkingmanager.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import cn.zhimadi.android.common.ui.fragment.dialog.BaseDialogFragment
import cn.zhimadi.android.common.util.ToastUtils
import cn.zhimadi.android.common.util.UiUtils

import com.obvivik.parkingmanager.R

class RemarkDialog : BaseDialogFragment() {

    private var listener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(UiUtils.dp2px(context, 14f), 5, UiUtils.dp2px(context, 14f), 5)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        val view = inflater.inflate(R.layout.dialog_remark, container)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        val etRemark: EditText = view.findViewById(R.id.et_remark)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = view.findViewById(R.id.tv_confirm)

        // Cancel is reported through onConfirm with null rather than through a separate callback,
        // so null is how a caller learns the dialog was cancelled.
        tvCancel.setOnClickListener {
            // If no listener is registered, both buttons only close the dialog.
            if (listener != null) {
                listener!!.onConfirm(null)
            }
            dismiss()
        }
        tvConfirm.setOnClickListener {
            // The dismiss below runs on both branches. An empty remark shows the toast and closes
            // the dialog without calling the listener, so the caller gets no callback in that
            // case.
            if (TextUtils.isEmpty(etRemark.text)) {
                ToastUtils.show("请输入备注")
            } else {
                if (listener != null) {
                    listener!!.onConfirm(etRemark.text.toString())
                }
            }
            dismiss()
        }
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun onConfirm(value: String?)
    }

    companion object {

        /**
         * No Bundle is needed here, because initView reads nothing from arguments.
         */
        fun newInstance(): RemarkDialog {
            return RemarkDialog()
        }
    }
}
