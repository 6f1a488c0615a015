package com.tormeren.duobao.model

/**
 * Reply of the photo upload: temp is the stored file's path on the picture host.
 */
data class UploadResult(val temp: String?)
