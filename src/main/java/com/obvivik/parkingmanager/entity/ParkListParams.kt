package com.obvivik.parkingmanager.entity

/**
 * Holds query values for a park list: the user, a name filter, the page number and the page size,
 * all optional.
 */
class ParkListParams {
    var userId: String? = null
    var parkName: String? = null
    var curPage: Int? = null
    var pageSize: Int? = null
}
