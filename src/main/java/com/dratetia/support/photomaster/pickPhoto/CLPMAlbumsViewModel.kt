/*
 * Loads albums through AlbumSource only when a trigger LiveData is set, so nothing is queried
 * until reload() or selectAlbum() runs. reload() refreshes the album list. selectAlbum() loads
 * either the all-photo album or one album by id, and both loads feed one mediator, so whichever
 * emits last becomes the current album.
 */
package com.dratetia.support.photomaster.pickPhoto

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dratetia.support.photomaster.pickPhoto.album.AlbumItem

class CLPMAlbumsViewModel(application: Application) : AndroidViewModel(application) {

    private val albumSource = AlbumSource()

    private val reloadTrigger = MutableLiveData<Unit>()
    /**
     * Each reload() starts a fresh loadAlbums call, and switchMap stops observing the previous
     * one.
     */
    val albums: LiveData<List<AlbumItem>> = Transformations.switchMap(reloadTrigger) {
        albumSource.loadAlbums(application)
    }

    private val selectedAlbumId = MutableLiveData<String>()
    private val allPhotoTrigger = MutableLiveData<Unit>()
    private val currentAlbum = MediatorLiveData<AlbumItem>()

    init {
        // Each new id replaces the previous by-id load. Setting the same id again still reloads,
        // because each set emits.
        currentAlbum.addSource(Transformations.switchMap(selectedAlbumId) { albumSource.loadAlbum(application, it) }) {
            currentAlbum.value = it
        }
        currentAlbum.addSource(Transformations.switchMap(allPhotoTrigger) { albumSource.loadAllPhotoAlbum(application) }) {
            currentAlbum.value = it
        }
    }

    fun getCurrentAlbum(): LiveData<AlbumItem> = currentAlbum

    fun reload() {
        reloadTrigger.value = Unit
    }

    fun selectAlbum(id: String) {
        // "CLPMAllPhoto" is the id of the virtual album holding every photo
        if (id == "CLPMAllPhoto") {
            allPhotoTrigger.value = Unit
        } else {
            selectedAlbumId.value = id
        }
    }
}
