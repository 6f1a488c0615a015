package com.dratetia.support.photomaster.pickPhoto.album

import android.net.Uri

/**
 * One photo album (a MediaStore bucket, or the virtual "CLPMAllPhoto" album), newest photo first.
 */
data class AlbumItem(val id: String, val name: String, val photos: List<Uri>)
