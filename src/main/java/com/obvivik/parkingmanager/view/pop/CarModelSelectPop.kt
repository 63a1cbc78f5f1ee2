package com.obvivik.parkingmanager.view.pop

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvivik.parkingmanager.R

/**
 * A pick list sliding up from the bottom of the screen: a title over a RecyclerView. The
 * RecyclerView sits directly in a LinearLayout, so callers may resize it through its
 * LinearLayout.LayoutParams before show().
 */
class CarModelSelectPop(private val activity: Activity) {

    private val popupWindow: PopupWindow
    private val tvTitle: TextView

    val recyclerView: RecyclerView?

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_car_model_select, null)
        tvTitle = view.findViewById(R.id.tv_title)
        recyclerView = view.findViewById(R.id.rcy_list)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // A background makes a touch outside the list close it.
        popupWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.white)))
        popupWindow.isOutsideTouchable = true
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView?.adapter = adapter
    }

    /** Replaces the default title "选择车型". */
    fun setTitle(title: String) {
        tvTitle.text = title
    }

    /** Shows the list at the bottom of the window that holds anchor. */
    fun show(anchor: View) {
        if (activity.isFinishing) return
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    fun disMiss() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }
}
