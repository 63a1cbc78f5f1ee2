package com.obvivik.parkingmanager.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A text tab of CommonTabLayout; icon ids of 0 mean no icon.
 */
class TabEntity(
    private val title: String,
    private val selectedIcon: Int,
    private val unSelectedIcon: Int
) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
