package com.dratetia.support.clad.advert;

import androidx.annotation.RestrictTo;

import com.dratetia.support.cldata.ApiHosts;
import com.dratetia.support.clad.model.AdListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O0000o00;
import retrofit2.O00000Oo.O000OOOo;
import retrofit2.O00000Oo.O000OOo0;

/**
 * A single supplier-ads endpoint. zoneIds travels as one string, comma-separated for several
 * zones.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@ApiHosts(release = "https://msg.adserver.example/", debug = "http://msg-test.adserver.example/",
        path = "advert", retryCount = 3)
public interface AdApi {

    @O0000OOo(O000000o = "msg/supplier/msgs")
    Call<AdListResponse> fetchSupplierAds(@O0000o00(O000000o = "User-Agent") String userAgent, @O000OOo0 Map<String, String> params, @O000OOOo(O000000o = "zoneIds") String zoneIds);

}
