/*
 * Reports an ad load on the main thread: first a start signal, then either the loaded AdData list
 * or the failed slot IDs together with a message and a cause.
 */
package com.dratetia.support.ad.load;

import androidx.annotation.MainThread;

import com.dratetia.support.ad.data.AdData;

import java.util.List;

public interface AdLoadCallback {

    @MainThread
    void onLoadStart();

    @MainThread
    void onLoadSuccess(List<? extends AdData> adDataList);

    @MainThread
    void onLoadFailed(String[] adSlotIdArray, String adDataList, Throwable e);
}
