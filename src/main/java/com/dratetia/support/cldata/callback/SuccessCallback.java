package com.dratetia.support.cldata.callback;

import retrofit2.Call;
import retrofit2.Callback;

/** A Retrofit callback that only handles responses; failures are ignored. */
public abstract class SuccessCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
