package com.dratetia.support.courier;

import android.content.Context;
import android.os.Bundle;

/**
 * Client of the feedback module (com.dratetia.module.feedback). Its screens are reached through
 * the courier route "clfeedback/fill", so nothing here depends on the module's classes.
 */
public class ClfeedbackCourierClient {

    /**
     * Opens the fill-in screen. category, subCategory and extraInfo are preset for the report
     * (each may be null).
     */
    public boolean enterFillFeedbackActivity(Context context, String category, String subCategory, String extraInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("subCategory", subCategory);
        bundle.putString("extraInfo", extraInfo);
        return Courier.getInstance().startActivity(context,
                new CourierRequest.Builder().module("clfeedback").page("fill").extras(bundle).build());
    }
}
