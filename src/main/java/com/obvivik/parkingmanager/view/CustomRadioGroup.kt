package com.obvivik.parkingmanager.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.annotation.IdRes

/**
 * A radio group whose RadioButtons may sit at any depth, e.g. in several rows. Checking one
 * unchecks every other RadioButton inside the group.
 */
class CustomRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Set while the group itself changes buttons, so those changes are not handled again. */
    private var updating = false

    private val childListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (!updating && isChecked) {
            check(button.id)
        }
    }

    init {
        // Inflation adds each row with its buttons already inside, so hooking the added subtree
        // reaches nested buttons too.
        setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                child?.let { hook(it) }
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        hook(this)
    }

    /**
     * Checks the RadioButton with this id and unchecks the others. 0 (or View.NO_ID), or an id
     * not found in the group, leaves none checked.
     */
    fun check(@IdRes id: Int) {
        val target = if (id == 0 || id == View.NO_ID) null else findViewById<View>(id) as? RadioButton
        updating = true
        forEachRadioButton(this) { if (it !== target) it.isChecked = false }
        target?.isChecked = true
        updating = false
    }

    private fun hook(view: View) {
        forEachRadioButton(view) { it.setOnCheckedChangeListener(childListener) }
    }

    private fun forEachRadioButton(view: View, action: (RadioButton) -> Unit) {
        if (view is RadioButton) {
            action(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                forEachRadioButton(view.getChildAt(i), action)
            }
        }
    }
}
