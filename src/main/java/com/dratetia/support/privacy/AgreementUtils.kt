/*
 * Keeps the user's privacy-agreement acceptance in the PrivacyPrefs preferences under a key that
 * holds the version string from remote config. When that version string changes, an earlier
 * acceptance no longer counts. Also builds the agreement tip text, whose links open the in-app
 * browser page.
 */
package com.dratetia.support.privacy

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

import com.dratetia.support.config.RemoteConfig
import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRequest

object AgreementUtils {

    @JvmStatic
    fun isAgreed(context: Context): Boolean {
        // Missing key means not yet agreed.
        return PrivacyPrefs.getPreferences(context)
            .getBoolean(getAgreementKey(), false)
    }

    @JvmStatic
    fun setAgreed(context: Context) {
        PrivacyPrefs.getPreferences(context).edit().putBoolean(getAgreementKey(), true)
            .apply()
    }

    @JvmStatic
    fun createAgreementSpannable(context: Context?): Spannable? {
        if (context != null) {
            // Parses the HTML string resource so its anchor tags become URLSpans.
            val spannable = Html.fromHtml(context.getString(R.string.clp_login_protocol_tip)) as Spannable
            val length = spannable.length
            val spans = spannable.getSpans(0, length, URLSpan::class.java)
            //包裹自定义URLSpan，重写updateDrawState方法，去掉下划线
            for (span in spans) {
                val spanUrl = span.url
                // The replacement keeps the same URL but paints it blue without underline and
                // routes clicks through Courier instead of the default link handling.
                val span1 = object : URLSpan(spanUrl) {
                    override fun updateDrawState(tp: TextPaint) {
                        super.updateDrawState(tp)
                        tp.color = Color.parseColor("#4f91f3") //此处设置字体颜色
                        tp.isUnderlineText = false //去掉下划线
                    }

                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putInt("extra_type", 1)
                        // getURL returns spanUrl, the URL copied from the original span.
                        bundle.putString("news_url", getURL())
                        Courier.getInstance()
                            .startActivity(
                                widget.context,
                                CourierRequest.Builder().module("main").page("browser")
                                    .extras(bundle).build()
                            )
                    }
                }

                // Uses the original span's start, end and flags so the replacement covers exactly
                // the same text.
                spannable.setSpan(
                    span1,
                    spannable.getSpanStart(span),
                    spannable.getSpanEnd(span),
                    spannable.getSpanFlags(span)
                )
                // Removing the original leaves only the replacement span to draw and handle clicks
                // on this range.
                spannable.removeSpan(span)
            }
            return spannable
        }
        // A null context yields an empty builder, not null.
        return SpannableStringBuilder()
    }

    private fun getAgreementKey(): String {
        val remoteConfig =
            RemoteConfig.getInstance().getString("qcq_privacy_agreement_version")
        // For example, version "3" gives the key "privacyAgreement-3".
        return "privacyAgreement-$remoteConfig"
    }

}
