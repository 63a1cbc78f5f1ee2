/*
 * Lets the user correct the plate recorded for the car at a gate and sends the change to the
 * server. newInstance puts a GateInfoEntity into the arguments under "entity", and initView reads
 * it back to fill the old-plate label and the edit box. On confirm the trimmed text is checked,
 * copied into CarNumberModifyParams with the entity's ids and old plate, and sent through
 * UserService.updatePlateInfo. Without that argument the old plate shows as empty and the ids sent
 * are null.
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

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.fragment.dialog.BaseDialogFragment
import cn.zhimadi.android.common.util.ToastUtils
import cn.zhimadi.android.common.util.UiUtils

import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.GateInfoEntity
import com.obvivik.parkingmanager.params.CarNumberModifyParams
import com.obvivik.parkingmanager.service.UserService

/**
 * Corrects the plate of the car at the gate during an intercom call. The call screen's
 * GateInfoEntity comes in the arguments, with recordId set to the call's room id.
 */
class ModifyCarNumDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Drops the title bar and makes the window background transparent, so only the layout's
        // own background shows.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window spans the full width, and the 14 dp side padding on the decor view keeps
            // the card off the screen edges; the 5 on top and bottom is in raw pixels.
            decorView.setPadding(UiUtils.dp2px(context, 14f), 5, UiUtils.dp2px(context, 14f), 5)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        val view = inflater.inflate(R.layout.dialog_modify_car_num, container)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        val tvOldCarNum: TextView = view.findViewById(R.id.tv_old_car_num)
        val etCarNum: EditText = view.findViewById(R.id.et_car_num)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = view.findViewById(R.id.tv_confirm)

        // as? turns a missing or differently typed argument into null instead of throwing, and
        // oldPlate then falls back to "".
        val entity = arguments?.getSerializable("entity") as? GateInfoEntity
        val oldPlate = entity?.plate ?: ""
        tvOldCarNum.text = "原车牌：$oldPlate"
        etCarNum.setText(oldPlate)
        // Puts the caret after the prefilled plate, so the user can delete from the end straight
        // away.
        etCarNum.setSelection(etCarNum.length())

        tvCancel.setOnClickListener { dismiss() }
        tvConfirm.setOnClickListener {
            // Trimming first means a box holding only spaces is treated as empty and rejected with
            // a toast; nothing is sent.
            val newPlate = etCarNum.text.toString().trim()
            if (TextUtils.isEmpty(newPlate)) {
                ToastUtils.show("请输入车牌号码")
                return@setOnClickListener
            }
            val params = CarNumberModifyParams().apply {
                recordId = entity?.recordId
                oldPlateNumber = entity?.plate
                newPlateNumber = newPlate
                parkId = entity?.parkId
                gateId = entity?.gateId
            }
            // Only onSucceed is overridden, so dismiss is reached only from success or from
            // Cancel; after a failed request the dialog stays open with the typed plate.
            UserService.updatePlateInfo(params)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any?>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.show("修改成功")
                            dismiss()
                        }
                    })
        }
    }

    companion object {

        /**
         * The entity goes in as Serializable under the same "entity" key that initView reads.
         */
        fun newInstance(entity: GateInfoEntity): ModifyCarNumDialog {
            val args = Bundle()
            args.putSerializable("entity", entity)
            val fragment = ModifyCarNumDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
