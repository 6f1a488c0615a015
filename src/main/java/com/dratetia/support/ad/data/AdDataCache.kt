/*
 * Process-wide store of parsed ad data by ID, guarded by one lock. Reads look in the secondary map
 * first and fall back to the primary map.
 */
package com.dratetia.support.ad.data

object AdDataCache {

    private val primaryAds = HashMap<String, AdData>()
    private val secondaryAds = HashMap<String, AdData>()
    //预留
    private val tertiaryAds = HashMap<String, AdData>()

    private val lock = Any()
    private val spareLock = Any()

    fun putAd(id: String, adData: AdData) {
        synchronized(lock) {
            // An ID is written to the primary map only if that map already holds it; any new ID
            // goes to the secondary map.
            if (primaryAds.containsKey(id)) {
                primaryAds[id] = adData
            } else {
                secondaryAds[id] = adData
            }
        }
    }

    fun getAd(id: String): AdData? {
        synchronized(lock) {
            return when {
                secondaryAds.containsKey(id) -> secondaryAds[id]
                else -> primaryAds[id]
            }
        }
    }
}
