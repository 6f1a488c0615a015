package com.dratetia.support.ad

/**
 * Defaults of the ad SDK, and the download reports waiting for their APK to be installed.
 */
object AdDefaults {

    /** Failed loads of a slot are retried this many times (plus one). */
    const val maxRetryCount = 2

    /** How long a slot waits after a click before it refreshes. */
    fun adCoolingTimeSecOnClick(): Long = 30L

    val downloadReports = DownloadReports()

    class DownloadReport(val packageName: String, val installUrls: List<String>)

    /** Install-report URLs of downloaded APKs, keyed by download URL. */
    class DownloadReports {
        private val urls = java.util.concurrent.ConcurrentHashMap<String, DownloadReport>()

        fun urls(): MutableMap<String, DownloadReport> = urls
    }
}
