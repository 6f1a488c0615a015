/*
 * Provides the single SQLite helper for the "clprivacy" database. Its one table, "agreement", maps
 * a unique text key to an integer state and is used by AgreementStore.
 */
package com.dratetia.support.privacy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Schema version 1; onCreate runs only when the database file does not exist yet.
 */
internal class PrivacyDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "clprivacy", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE 'agreement'(
            'id' INTEGER PRIMARY KEY AUTOINCREMENT,
            'agreement_key' TEXT NOT NULL UNIQUE,
            'agreement_state' INTEGER NOT NULL
            )
        """
        )
    }

    /**
     * No migration steps, so a version bump would keep the existing table as it is.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    companion object {
        private var instance: PrivacyDatabase? = null

        /**
         * Lazily creates one instance holding the application context, so no activity is kept
         * alive by it.
         */
        fun getInstance(context: Context): PrivacyDatabase {
            if (instance == null) {
                instance =
                    PrivacyDatabase(context.applicationContext)
            }
            return instance!!
        }
    }
}
