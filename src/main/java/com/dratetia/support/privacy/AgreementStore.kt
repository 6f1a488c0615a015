/*
 * Records and looks up per-URL agreement in the "agreement" table of PrivacyDatabase, keyed by the
 * URL's host plus path, so scheme, query and fragment do not tell entries apart. saveAgreement
 * stores state 1, and isAgreed reads it back, treating a missing row as not agreed.
 */
package com.dratetia.support.privacy

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.dratetia.support.clutils.utils.HttpUtils

internal object AgreementStore {

    @JvmStatic
    fun isAgreed(context: Context, url: String): Boolean {
        val agreementKey = toAgreementKey(url)
        val database = PrivacyDatabase.getInstance(context).readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(
                "SELECT agreement_state FROM agreement WHERE agreement_key = ?",
                arrayOf(agreementKey)
            )
            // With no matching row, moveToNext returns false and the result is false.
            return cursor != null && cursor.moveToNext() && cursor.getInt(0) == 1
        } finally {
            HttpUtils.closeQuietly(cursor)
        }
    }

    @JvmStatic
    fun saveAgreement(context: Context, url: String) {
        val agreementKey = toAgreementKey(url)
        val database = PrivacyDatabase.getInstance(context).writableDatabase
        val contentValues = ContentValues()
        contentValues.put("agreement_key", agreementKey)
        contentValues.put("agreement_state", 1)
        // Because agreement_key is UNIQUE, replace swaps out any existing row for the same key, so
        // saving twice leaves one row.
        database.replace("agreement", null, contentValues)
    }

    private fun toAgreementKey(url: String): String {
        val uri = Uri.parse(url)
        return uri.host + uri.path
    }
}
