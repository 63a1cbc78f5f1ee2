/*
 * Opens a screen for one gate, with the gate's sn passed in the intent under the key "sn"; on
 * create it inflates activity_video and sets the toolbar title, and nothing here reads the sn
 * back.
 */
package com.obvivik.parkingmanager.activity.park

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.zhimadi.android.common.ui.activity.ToolbarActivity

import com.obvivik.parkingmanager.R

class VideoActivity : ToolbarActivity() {
    companion object {
        fun start(activity: Context?, sn: String?) {
            val intent = Intent(activity, VideoActivity::class.java)
            // sn may be null and is put into the intent as it is.
            intent.putExtra("sn", sn)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_video)
        this.initView()
    }

    private fun initView() {
        this.setToolbarTitle("通道监控")
    }

    private fun getVedioIp() {

    }
}
