/*
 * Stores downloaded ad resource records and per-md5 play counts in the SQLite database opened
 * through ResourceDbHelper. Every method locks on the DAO instance and opens a database for that
 * call, closing it when done, so threads sharing one instance run these calls one at a time. Rows
 * are turned back into AdSpace objects by reading each column by name. The stored fileType text
 * "1" or "2" selects FileType.One or FileType.Two, and any other value gives FileType.Other.
 */
package com.dratetia.support.ad.cache

import android.content.ContentValues
import android.database.Cursor

import com.dratetia.support.ad.data.AdSpace
import com.dratetia.support.ad.data.FileType
import com.dratetia.support.ad.utils.splitToArray
import com.dratetia.support.clutils.utils.HttpUtils

internal class ResourceDao {
    private val dbHelper = ResourceDbHelper()

    /**
     * Appends a new row. The table has no key constraint, so saving the same key twice leaves two
     * rows, and findByKey then returns the first row its query yields.
     */
    fun insert(data: AdSpace) {
        synchronized(this) {
            val write = dbHelper.writableDatabase
            val values = ContentValues()
            values.put("key", data.key)
            values.put("url", data.url)
            values.put("expireTime", data.expireTime)
            values.put("md5", data.md5)
            values.put("zoneIds", data.zoneIds)
            values.put("fileType", data.fileType.value)
            values.put("path", data.path)
            write.insert("resource_index", null, values)
            write.close()
        }
    }

    /**
     * Returns the resources whose zoneIds list contains any of the given ids.
     */
    fun queryByIds(vararg ids: String): List<AdSpace> {
        synchronized(this) {
            val read = dbHelper.readableDatabase
            var cursor: Cursor? = null
            val ret = ArrayList<AdSpace>()
            try {
                // Reads the whole table with no selection; matching against the ids happens in
                // memory after the database is closed.
                cursor = read.query("resource_index", null, null, null, null, null, null)
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val key = cursor.getString(cursor.getColumnIndex("key"))
                        val url = cursor.getString(cursor.getColumnIndex("url"))
                        val md5 = cursor.getString(cursor.getColumnIndex("md5"))
                        val expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"))
                        val fileTypeValue = cursor.getString(cursor.getColumnIndex("fileType"))
                        // The column is VARCHAR, so the stored value is compared as text.
                        val fileType = when (fileTypeValue) {
                            "1" -> FileType.One
                            "2" -> FileType.Two
                            else -> FileType.Other
                        }
                        val zoneIds = cursor.getString(cursor.getColumnIndex("zoneIds"))
                        val path = cursor.getString(cursor.getColumnIndex("path"))

                        ret.add(
                            AdSpace(
                                key = key,
                                url = url,
                                md5 = md5,
                                expireTime = expireTime,
                                fileType = fileType,
                                zoneIds = zoneIds,
                                path = path
                            )
                        )
                    }
                }
            } finally {
                // Both the database and the cursor are closed whether or not reading throws.
                HttpUtils.closeQuietly(read)
                HttpUtils.closeQuietly(cursor)
            }
            // Output is grouped in the order of ids. A row whose zoneIds contain two of the
            // requested ids is added once for each of them.
            val result = ArrayList<AdSpace>()
            // No ids, or an empty table, yields an empty list.
            if (ret.isNotEmpty() && ids.isNotEmpty()) {
                for (id in ids) {
                    for (data in ret) {
                        if (data.zoneIds.splitToArray().contains(id)) {
                            result.add(data)
                        }
                    }
                }
            }
            return result
        }
    }

    /**
     * Removes every row sharing each item's key inside one transaction; an empty list commits with
     * nothing deleted.
     */
    fun delete(list: List<AdSpace>) {
        synchronized(this) {
            val db = dbHelper.writableDatabase
            db.beginTransaction()
            for (item in list) {
                db.delete(
                    "resource_index",
                    "key = ?",
                    arrayOf(item.key)
                )
            }
            db.setTransactionSuccessful()
            db.endTransaction()
            HttpUtils.closeQuietly(db)
        }
    }

    fun findByKey(key: String): AdSpace? {
        synchronized(this) {
            val readable = dbHelper.readableDatabase
            var cursor: Cursor? = null
            try {
                cursor = readable.query(
                    "resource_index", null,
                    "key = ?",
                    arrayOf(key), null, null, null
                )
                // A missing key gives null, and the finally block still closes the cursor and the
                // database.
                if (cursor == null || cursor.count <= 0) {
                    return null
                }
                // Only the first matching row is read, even if several rows share the key.
                cursor.moveToFirst()
                val k = cursor.getString(cursor.getColumnIndex("key"))
                val url = cursor.getString(cursor.getColumnIndex("url"))
                val md5 = cursor.getString(cursor.getColumnIndex("md5"))
                val expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"))
                val fileTypeValue = cursor.getString(cursor.getColumnIndex("fileType"))
                val fileType = when (fileTypeValue) {
                    "1" -> FileType.One
                    "2" -> FileType.Two
                    else -> FileType.Other
                }
                val zoneIds = cursor.getString(cursor.getColumnIndex("zoneIds"))
                val path = cursor.getString(cursor.getColumnIndex("path"))

                return AdSpace(
                    key = k,
                    url = url,
                    md5 = md5,
                    expireTime = expireTime,
                    fileType = fileType,
                    zoneIds = zoneIds,
                    path = path
                )
            } finally {
                HttpUtils.closeQuietly(cursor)
                HttpUtils.closeQuietly(readable)
            }
        }
    }

    /**
     * Returns the stored count for the md5. It returns 0 when no row exists or when the query
     * throws, because the exception is caught and ignored.
     */
    fun getPlayTimes(md5: String): Int {
        synchronized(this) {
            val readable = dbHelper.readableDatabase
            try {
                readable.query(
                    "video_play_record",
                    arrayOf("times"),
                    "md5 = ?", arrayOf(md5), null, null, null
                ).use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        return cursor.getInt(0)
                    }
                }
            } catch (e: Exception) {
            } finally {
                HttpUtils.closeQuietly(readable)
            }
            return 0
        }
    }

    /**
     * replace inserts or overwrites the row, since md5 is the table's primary key, so the count is
     * set rather than added to. Failures are ignored.
     */
    fun setPlayTimes(md5: String, times: Int) {
        synchronized(this) {
            val writable = dbHelper.writableDatabase
            try {
                val values = ContentValues()
                values.put("md5", md5)
                values.put("times", times)
                writable.replace("video_play_record", null, values)
            } catch (e: Exception) {
            } finally {
                HttpUtils.closeQuietly(writable)
            }
        }
    }
}
