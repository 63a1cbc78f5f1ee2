/*
 * Tracks download progress as a downloaded length and a total length, both Long and starting at
 * zero.
 */
package com.obvivik.parkingmanager.entity

class DownloadInfo {
    /**
     * 下载的长度
     */
    var currentLength: Long = 0
    /**
     * 总长度
     */
    var totalLength: Long = 0
}
