/*
 * Uploads one photo as a multipart POST, with an integer "type" part alongside the image.
 */
package com.tormeren.duobao.api;

import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.UploadResult;
import com.dratetia.support.cldata.ApiHosts;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 上传图片
 */
@ApiHosts(
        releaseHost = "https://media.example/",
        preHost = "https://mediapre.example",
        testHost = "https://media.example/",
        name = "photo_upload"
)
public interface UploadApi {

    /**
     * The quote inside the part name closes Retrofit's name="…" early, so the header reads
     * name="temp"; filename="temp.jpg" and the part is sent as a file.
     */
    @Multipart
    @POST("upload3.php")
    Call<ApiResponse<UploadResult>> uploadPhoto(
            @Part("type") int type,
            @Part("temp\"; filename=\"temp.jpg") RequestBody photo
    );

}
