/*
 * Shows a full-width dialog with no title, where the user types a plate number and gets the event
 * records for it in the park passed to newInstance, listed in a RecyclerView. newInstance puts
 * parkId into the arguments Bundle. onCreateView styles the window, inflates the layout and hands
 * the view to initView. initView wires the buttons; each Query tap with non-empty text calls
 * UserService.getEvent and, on success, replaces the list contents and sizes the scroll container.
 * Create instances through newInstance so that parkId is present when initView reads the
 * arguments.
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
import com.obvivik.parkingmanager.adapter.CarEventInfoAdapter
import com.obvivik.parkingmanager.entity.EventInfoEntity
import com.obvivik.parkingmanager.params.MonthPlateInfoParams
import com.obvivik.parkingmanager.service.UserService

class QueryEventInfoDialog : BaseDialogFragment() {

    private var listener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The window is styled here, before the view is returned. The title bar is dropped, and
        // the transparent background lets the inflated layout's own background show. The decor
        // view gets 14dp of horizontal padding on each side and 5 raw pixels top and bottom.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(UiUtils.dp2px(context, 14f), 5, UiUtils.dp2px(context, 14f), 5)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        val view = inflater.inflate(R.layout.dialog_query_event_info, container)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        val etCarNum: EditText = view.findViewById(R.id.et_car_num)
        val tvQuery: TextView = view.findViewById(R.id.tv_query)
        val ncEvent: NestedScrollView = view.findViewById(R.id.ncv_event)
        val rcyCarEvent: RecyclerView = view.findViewById(R.id.rcy_car_event)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = view.findViewById(R.id.tv_confirm)

        // This is null if the dialog was built without arguments, and the request is then sent
        // with a null parkId. newInstance stores the value with putSerializable, and getString
        // reads it back because the stored object is a String.
        val parkId = arguments?.getString("parkId")
        rcyCarEvent.layoutManager = LinearLayoutManager(context)
        // The list starts empty. Each successful query replaces the whole list through setNewData,
        // so results never pile up across queries.
        val mAdapter = CarEventInfoAdapter(null)
        rcyCarEvent.adapter = mAdapter

        tvCancel.setOnClickListener { dismiss() }
        tvQuery.setOnClickListener {
            // TextUtils.isEmpty counts both null and zero-length text as empty. Text made only of
            // spaces passes this check and is sent exactly as typed.
            if (TextUtils.isEmpty(etCarNum.text)) {
                ToastUtils.show("请输入车牌号码")
            } else {
                // A new params object is built on every tap, so each request carries the text in
                // the field at that moment.
                val params = MonthPlateInfoParams().apply {
                    this.plateNumber = etCarNum.text.toString()
                    this.parkId = parkId
                }
                UserService.getEvent(params)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<List<EventInfoEntity>>() {
                            // A null body changes nothing, so the list and scroll height stay as
                            // the previous query left them.
                            override fun onSucceed(t: List<EventInfoEntity>?) {
                                t?.let {
                                    // Worked case: 5 records fix the height at dp2px(282) +
                                    // dp2px(40), about 322dp, and the extra rows scroll inside it.
                                    // With 3 or fewer records the container wraps its content.
                                    if (it.size > 3) {
                                        ncEvent.layoutParams.height =
                                                SizeUtils.dp2px(94f * 3f) + SizeUtils.dp2px(40f)
                                    } else {
                                        ncEvent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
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
         * A null parkId is still written under the key, so initView reads it back as null.
         */
        fun newInstance(parkId: String?): QueryEventInfoDialog {
            val args = Bundle()
            args.putSerializable("parkId", parkId)
            val fragment = QueryEventInfoDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
