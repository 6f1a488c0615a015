/*
 * Entry point for opening an ad link. It queues a LinkOpenTask on TaskDispatcher with the
 * manager's shared client and SDK context, and results come back through OpenCallback on the main
 * thread.
 */
package com.dratetia.support.clad.advert;

import com.dratetia.support.clad.model.OpenResult;
import com.dratetia.support.clad.util.TaskDispatcher;

public class LinkOpener {

    public static void open(String url, OpenCallback callback) {
        LinkOpenTask task = new LinkOpenTask(AdvertManager.getInstance().httpClient,
                url,
                AdvertManager.getInstance().getContext(),
                callback);
        TaskDispatcher.getInstance().submit(task);
    }

    public interface OpenCallback {
        void onSuccess(OpenResult.LinkData link);

        void onFailure();

    }
}
