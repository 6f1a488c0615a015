/*
 * Opens the "ad_resource" SQLite database at schema version 2 using the context from
 * AdManager.config, and creates its two tables.
 */
package com.dratetia.support.ad.cache

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dratetia.support.ad.AdManager

internal class ResourceDbHelper : SQLiteOpenHelper(
    AdManager.config.context,
    "ad_resource",
    null,
    2
) {


    /**
     * A newly created database gets both tables at once. resource_index has no primary key, while
     * video_play_record is keyed by md5 so that replace overwrites counts.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val sql = """
            CREATE TABLE 'resource_index'(
            'key' VARCHAR NOT NULL,
            'url' VARCHAR NOT NULL,
            'expireTime' NUMERIC NOT NULL,
            'md5' VARCHAR NOT NULL,
            'zoneIds' VARCHAR,
            'fileType' VARCHAR NOT NULL,
            'path' VARCHAR NOT NULL
            )
        """.trimIndent()
        db.execSQL(sql)

        val playLogSql = """
            CREATE TABLE 'video_play_record'(
            'md5' VARCHAR PRIMARY KEY,
            'times' INTEGER NOT NULL
            )
        """.trimIndent()
        db.execSQL(playLogSql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Databases created at version 1 gain only the play-record table; resource_index is left
        // as it was.
        if (oldVersion < 2) {
            val playLogSql = """
            CREATE TABLE 'video_play_record'(
            'md5' VARCHAR PRIMARY KEY,
            'times' INTEGER NOT NULL
            )
        """.trimIndent()
            db.execSQL(playLogSql)
        }
    }

}
