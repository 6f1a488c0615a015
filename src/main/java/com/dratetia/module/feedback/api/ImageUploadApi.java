package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.UploadImageModel;
import com.dratetia.support.cldata.ApiHosts;

import okhttp3.RequestBody;

import retrofit2.O00000Oo.O000O0o0;
import retrofit2.O00000Oo.O000OO00;
import retrofit2.O00000Oo.O00oOooO;
import retrofit2.O00000Oo_2;

@ApiHosts(
        release = "http://upload.example/",
        develop = "http://upload.example/",
        dynamicRelease = "http://upload.example/",
        serviceName = "photo_upload"
)
public interface ImageUploadApi {

    /**
     * The part name embeds a quoted filename, so the image is sent under the field "temp" as
     * temp.jpg; the escaped quotes must stay intact.
     */
    @O000O0o0(O000000o = "upload3.php")
    @O00oOooO
    O00000Oo_2<UploadImageModel> uploadImage(@O000OO00(O000000o = "type") int type, @O000OO00(O000000o = "temp\"; filename=\"temp.jpg") RequestBody img);

}
