/*
 * Fetches the public IP text from a remote service and stores it trimmed in StatAgent.ipAddress; a
 * null body leaves the field unchanged.
 */
package cn.branonex.analytics;

import com.dratetia.support.clutils.helper.HttpRequest;

/**
 * 获取网络Ip
 */
class FetchIpTask implements Runnable {

    @Override
    public void run() {
        String response = HttpRequest.get((CharSequence) "http://myip.ipip.net/").body();
        if (response != null) {
            StatAgent.ipAddress = response.trim();
        }
    }
}
