/*
 * Shows the app name with its version, and two rows that each open a fixed web page in H5Activity
 * with the Theme_Parking style: one for the user agreement and one for the privacy policy.
 */
package com.obvivik.parkingmanager.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.zhimadi.android.common.ui.activity.H5Activity
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.AppUtils

import com.obvivik.parkingmanager.R

class AboutActivity : ToolbarActivity() {
    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_about)
        this.initView()
    }

    private fun initView() {
        this.setToolbarTitle("关于软件")
        // The app name is followed directly by "v" and the version name with no space, so an app
        // name "Park" with version "1.2.0" shows "Parkv1.2.0".
        this.findViewById<TextView>(R.id.version).text = "${this.getString(R.string.app_name)}v${AppUtils.getVersionName()}"
        this.findViewById<TextView>(R.id.tv_agreement).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The second argument is the theme for the web page, and the last one is the title
                // shown with it.
                H5Activity.start(
                    this@AboutActivity, R.style.Theme_Parking,
                    "http://document.parking.example/appxy/fwxy.html", "用户协议"
                )
            }
        })

        this.findViewById<TextView>(R.id.tv_privacy).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                H5Activity.start(
                    this@AboutActivity, R.style.Theme_Parking,
                    "http://document.parking.example/appxy/yszc.html", "隐私政策"
                )
            }
        })
    }
}
