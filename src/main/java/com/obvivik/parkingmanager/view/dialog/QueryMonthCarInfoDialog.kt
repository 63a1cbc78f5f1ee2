/*
 * Shows a full-width dialog with no title, where the user types a plate number and gets the
 * matching month-plate records for the park given to newInstance. newInstance stores parkId in the
 * arguments. onCreateView sets up the window and inflates the layout, and initView connects the
 * widgets. Every Query tap with non-empty text requests UserService.getMonthPlateInfo. A
 * successful reply swaps in the new list and caps the container height once more than four records
 * arrive. Build the dialog via newInstance so that the arguments hold parkId.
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

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.fragment.dialog.BaseDialogFragment
import cn.zhimadi.android.common.util.ToastUtils
import cn.zhimadi.android.common.util.UiUtils

import com.blankj.utilcode.util.SizeUtils
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.MonthPlateInfoAdapter
import com.obvivik.parkingmanager.entity.MonthPlateInfoEntity
import com.obvivik.parkingmanager.params.MonthPlateInfoParams
import com.obvivik.parkingmanager.service.UserService

class QueryMonthCarInfoDialog : BaseDialogFragment() {

    private var listener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The window is set up before the view is returned. The title is removed, the background
        // is made transparent, and the decor view gets 14dp of side padding and 5 raw pixels of
        // vertical padding.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(UiUtils.dp2px(context, 14f), 5, UiUtils.dp2px(context, 14f), 5)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        val view = inflater.inflate(R.layout.dialog_query_month_car_info, container)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        val etCarNum: EditText = view.findViewById(R.id.et_car_num)
        val tvQuery: TextView = view.findViewById(R.id.tv_query)
        val ncInfo: NestedScrollView = view.findViewById(R.id.ncv_info)
        val rcyCarInfo: RecyclerView = view.findViewById(R.id.rcy_car_info)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = view.findViewById(R.id.tv_confirm)

        // This is null when no arguments were set, and the request then carries a null parkId. The
        // value was stored with putSerializable, and getString returns it because it is a String.
        val parkId = arguments?.getString("parkId")
        rcyCarInfo.layoutManager = LinearLayoutManager(context)
        // The adapter starts with no data. setNewData swaps in each new result, so earlier results
        // are discarded, not appended.
        val mAdapter = MonthPlateInfoAdapter(null)
        rcyCarInfo.adapter = mAdapter

        tvCancel.setOnClickListener { dismiss() }
        tvQuery.setOnClickListener {
            // Empty or null text only triggers the toast asking for a plate number. Input made
            // only of spaces is not caught here.
            if (TextUtils.isEmpty(etCarNum.text)) {
                ToastUtils.show("请输入车牌号码")
            } else {
                // The params object is rebuilt on each tap from the field's current text and the
                // parkId read once in initView.
                val params = MonthPlateInfoParams().apply {
                    this.plateNumber = etCarNum.text.toString()
                    this.parkId = parkId
                }
                UserService.getMonthPlateInfo(params)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<List<MonthPlateInfoEntity>>() {
                            // If the body is null, nothing changes, and the previous list and
                            // container height remain.
                            override fun onSucceed(t: List<MonthPlateInfoEntity>?) {
                                t?.let {
                                    // Worked case: 6 records set the height to dp2px(280) +
                                    // dp2px(35), about 315dp, and the rest scroll. Four or fewer
                                    // records let the container wrap its content.
                                    if (it.size > 4) {
                                        ncInfo.layoutParams.height =
                                                SizeUtils.dp2px(70f * 4f) + SizeUtils.dp2px(35f)
                                    } else {
                                        ncInfo.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                    }
                                    mAdapter.setNewData(it.toMutableList())
                                }
                            }
                        })
            }
        }
        tvConfirm.setOnClickListener { }
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun onConfirm(value: String?)
    }

    companion object {

        /**
         * parkId may be null, and the key is then stored holding null.
         */
        fun newInstance(parkId: String?): QueryMonthCarInfoDialog {
            val args = Bundle()
            args.putSerializable("parkId", parkId)
            val fragment = QueryMonthCarInfoDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
