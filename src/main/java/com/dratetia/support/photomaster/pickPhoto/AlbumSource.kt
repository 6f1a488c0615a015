package com.dratetia.support.photomaster.pickPhoto

import android.app.Application
import android.content.ContentUris
import android.os.AsyncTask
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.support.photomaster.pickPhoto.album.AlbumItem

/**
 * Reads the device's photo albums from MediaStore off the main thread.
 */
class AlbumSource {

    fun loadAlbums(application: Application): LiveData<List<AlbumItem>> = load(application) { albums, _ -> albums }

    fun loadAlbum(application: Application, id: String): LiveData<AlbumItem> =
        load(application) { albums, _ -> albums.firstOrNull { it.id == id } }

    fun loadAllPhotoAlbum(application: Application): LiveData<AlbumItem> = load(application) { _, photos ->
        AlbumItem(ALL_PHOTO, "所有照片", photos.map { it.second })
    }

    private fun <T> load(
        application: Application,
        pick: (List<AlbumItem>, List<Pair<Pair<String, String>, android.net.Uri>>) -> T?
    ): LiveData<T> {
        val data = MutableLiveData<T>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val photos = query(application)
            val albums = photos.groupBy { it.first }.map { (bucket, items) ->
                AlbumItem(bucket.first, bucket.second, items.map { it.second })
            }
            data.postValue(pick(albums, photos))
        }
        return data
    }

    /** (bucket id, bucket name) and content uri of every image, newest first. */
    private fun query(application: Application) = ArrayList<Pair<Pair<String, String>, android.net.Uri>>().apply {
        val columns = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        try {
            application.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)
                    )
                    add(Pair(Pair(cursor.getString(1) ?: "", cursor.getString(2) ?: ""), uri))
                }
            }
        } catch (e: SecurityException) {
            // Without the storage permission the albums are empty.
        }
    }

    companion object {
        const val ALL_PHOTO = "CLPMAllPhoto"
    }
}
