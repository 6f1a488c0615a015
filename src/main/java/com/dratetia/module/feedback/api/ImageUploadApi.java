/*
 * Retrofit interface that uploads one image as a multipart request to the photo upload host.
 */
package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.UploadImageModel;
import com.dratetia.support.cldata.ApiHosts;

import okhttp3.RequestBody;

import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Multipart;
import retrofit2.Call;

@ApiHosts(
        release = "http://upload.example/",
        develop = "http://upload.example/",
        dynamicRelease = "http://upload.example/",
        serviceName = "photo_upload"
)
public interface ImageUploadApi {

    /**
     * The quotes in the part name make the Content-Disposition header read name="temp";
     * filename="temp.jpg", so the server receives the body as a file part.
     */
    @POST("upload3.php")
    @Multipart
    Call<UploadImageModel> uploadImage(@Part("type") int type, @Part("temp\"; filename=\"temp.jpg") RequestBody img);

}
