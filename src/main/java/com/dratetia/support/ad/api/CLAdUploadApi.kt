package com.dratetia.support.ad.api

import com.dratetia.support.ad.model.UploadResult
import com.dratetia.support.cldata.ApiHosts
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** Uploads a picture (type 5: splash screenshot) and answers its temp path. */
@ApiHosts(release = "https://pic.adserver.example/")
interface CLAdUploadApi {
    @Multipart
    @POST("upload3.php")
    fun upload3(@Part("type") type: Int, @Part("temp\"; filename=\"splash.jpg") body: RequestBody): Call<UploadResult>
}
