/*
 * Shows the about page: it sets the toolbar title and, when the email row is tapped, builds an
 * email intent addressed to the text shown in the email view and opens an app chooser.
 */
package com.tormeren.duobao.ui.setting

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.BaseActivity

/**
 * @Package:        com.tormeren.duobao.ui.setting
 * @Description:     关于我们
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initViews() {
        toolbar.title = "关于我们"
        findViewById<View>(R.id.rl_email).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_SENDTO)
                // The bare mailto: data restricts the SENDTO intent to email apps; the recipient
                // comes only from EXTRA_EMAIL below.
                intent.data = Uri.parse("mailto:")
                val tvEmail = findViewById<TextView>(R.id.tv_email)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(tvEmail.text.toString()))
                startActivity(Intent.createChooser(intent, "选择邮箱"))
            }
        })
    }

    companion object

}
