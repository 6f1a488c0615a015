package com.dratetia.support.cloperationview;

import com.dratetia.support.cldata.ApiHosts;
import retrofit2.Call;
import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O000OOOo;

/**
 * Three hosts are declared, one per environment; serviceName ties this interface to
 * car_owners_service.
 */
@ApiHosts(
        releaseHost = "https://service.example/",
        preReleaseHost = "http://service-pre.example/",
        testHost = "http://service-test.example/",
        serviceName = "car_owners_service")
interface EntranceIconApi {
    /**
     * Each call builds a new request for one icon id; the response body can be null and callers
     * check it.
     */
    @O0000OOo(O000000o = "entranceIcon/geticon")
    Call<ClOperationAdModel> getEntranceIcon(@O000OOOo(O000000o = "iconId") String iconId);
}
