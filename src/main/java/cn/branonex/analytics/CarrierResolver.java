/*
 * Maps the SIM subscriber ID to one of three fixed carrier names by its leading five digits. It
 * returns a fixed fallback name when the telephony service is missing, the ID is null or
 * unmatched, or reading the ID throws.
 */
package cn.branonex.analytics;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 运营商名称解析
 */
class CarrierResolver {

    static String resolveCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                String operator = tm.getSubscriberId();
                if (operator != null) {
                    if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
                        return "中国移动";
                    } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
                        return "中国联通";
                    } else if (operator.startsWith("46003") || operator.startsWith("46005")) {
                        return "中国电信";
                    }
                }
            } catch (Exception e) {

            }
        }
        // Reached for every case that no prefix group matched, so the result is never null or
        // empty.
        return "其他";
    }
}
