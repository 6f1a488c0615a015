/*
 * Saves one request metric into the request-stat store on the worker thread. Once the store's
 * insert counter reaches 30, it queues an upload.
 */
package cn.branonex.analytics;

import cn.branonex.analytics.model.RequestStatModel;
import cn.branonex.analytics.storage.RequestStatStore;

/**
 * 保存网络请求指标
 */

class SaveStatTask implements Runnable {

    private RequestStatStore store;

    private RequestStatModel model;

    public SaveStatTask(RequestStatStore store, RequestStatModel model) {
        this.store = store;
        this.model = model;
    }

    @Override
    public void run() {
        store.saveRequestStat(model);
        //30条上传一次
        if (store.insertCount >= 30) {
            StatAgent.uploadRecords();
            // The counter is reset only after the upload is queued, so the next 30 inserts start a
            // new batch.
            store.insertCount = 0;
        }
    }
}
