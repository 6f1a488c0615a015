package cn.branonex.adstatistic

import cn.branonex.adstatistic.event.EventRecorder as Recorder

/**
 * The callers' entry to the ad-event statistics: the stored ad slot ids and the recording of ad
 * events, over [Recorder]. Dispatching a type records it; the recorder decides on the upload.
 */
object AdStatistics {

    @JvmField
    val instance: AdStatistics = this

    /** Reward-video slot id. */
    val adChannel: String? get() = Recorder.getAdChannel()

    /** Feed/popup (info) slot id. */
    val adCode: String? get() = Recorder.getAdCode()

    fun dispatchType(type: String) = Recorder.record(type)

    object EventRecorder {

        @JvmField
        val instance: EventRecorder = this

        val adChannel: String? get() = Recorder.getAdChannel()

        val adCode: String? get() = Recorder.getAdCode()

        /** Splash slot id. */
        val adVersion: String? get() = Recorder.getAdVersion()

        fun dispatchType(type: String) = Recorder.record(type)

        fun recordEvent(type: String) = Recorder.record(type)
    }
}
