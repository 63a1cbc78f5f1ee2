/*
 * Shows a message asking the user to allow a permission, with a cancel and a confirm button.
 * newInstance stores the message under "content" for initView. The caller registers a listener
 * with setOnClickListener. Each tap reports a type constant to the listener and then closes the
 * dialog. The listener is a plain field and is not stored in the arguments, so a dialog rebuilt by
 * the system has none, and its buttons only close it.
 */
package com.obvivik.parkingmanager.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import cn.zhimadi.android.common.ui.fragment.dialog.BaseDialogFragment
import cn.zhimadi.android.common.util.UiUtils

import com.obvivik.parkingmanager.R

/**
 * Explains why a permission is about to be asked for, before the system request. The listener
 * gets TYPE_AGREE (2) or TYPE_REFUSE (1); the dialog closes either way.
 */
class PermissionConfirmDialog : BaseDialogFragment() {

    /**
     * Nullable, and both buttons call it through ?., so with no listener set a tap only dismisses.
     */
    private var listener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 30 dp of side padding on a full-width window keeps the dialog clear of the screen
            // edges.
            decorView.setPadding(UiUtils.dp2px(context, 30f), 5, UiUtils.dp2px(context, 30f), 5)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        val view = inflater.inflate(R.layout.dialog_permission_confirm, container)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = view.findViewById(R.id.tv_confirm)

        tvContent.text = arguments?.getString("content")
        // The listener runs before dismiss, so its code still sees the dialog in place.
        tvCancel.setOnClickListener {
            listener?.onConfirm(TYPE_REFUSE)
            dismiss()
        }
        tvConfirm.setOnClickListener {
            listener?.onConfirm(TYPE_AGREE)
            dismiss()
        }
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun onConfirm(type: Int)
    }

    companion object {
        /**
         * The values 1 and 2 are what onConfirm receives as type.
         */
        const val TYPE_REFUSE = 1
        const val TYPE_AGREE = 2

        fun newInstance(content: String): PermissionConfirmDialog {
            val args = Bundle()
            args.putString("content", content)
            val fragment = PermissionConfirmDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
