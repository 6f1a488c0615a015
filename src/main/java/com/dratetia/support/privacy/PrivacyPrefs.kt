/*
 * Opens the private "clprivacy" preferences file where AgreementUtils stores acceptance flags.
 */
package com.dratetia.support.privacy

import android.content.Context
import android.content.SharedPreferences

object PrivacyPrefs {

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("clprivacy", Context.MODE_PRIVATE)
    }
}
