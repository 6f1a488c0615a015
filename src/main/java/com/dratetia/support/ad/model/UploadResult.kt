package com.dratetia.support.ad.model

class UploadResult(val code: Int? = null, val data: Data? = null) {
    class Data(val temp: String? = null)
}
