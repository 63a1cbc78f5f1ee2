/*
 * Adapts a page of records to the BaseListData paging contract. setStart stores the page start,
 * getPageStart reports it back, and isPageNext answers whether another page may follow from
 * whether the current records are non-empty.
 */
package com.obvivik.parkingmanager.entity

import cn.zhimadi.android.common.entity.BaseListData
import java.io.Serializable

open class ListData<T>(): BaseListData<T>(), Serializable {
    private var curentPage: Int = 0
    override fun getPageStart(): Int? {
        return pageStartIndex()
    }

    override fun isPageNext(): Boolean? {
        return hasPageNext()
    }

    /**
     * This backing list is returned by both getList and getList_ as the same instance, not as a
     * copy.
     */
    var record: ArrayList<T> = ArrayList()
    private var current: Int = 0

    override fun setStart(start: Int) {
        current=start
        curentPage=start
    }

    // both fields hold the same start value set by setStart
    fun pageStartIndex(): Int {

        // A bitwise or of two equal values gives that value back, so setStart(3) yields 3 or 3 =
        // 3, and before any setStart the result is 0.
        return current or curentPage
    }

    fun hasPageNext(): Boolean {
        // An empty page is read as the end of paging.
        return record.isNotEmpty()
    }

    override fun getList(): List<T> {
        return record
    }
    fun getList_(): List<T> {
        return record
    }
}
