package com.dratetia.support.ad.data

/** Stands where the server sent no ad; the loader drops it instead of showing it. */
open class AdPlaceholderData(id: String) : CLAdData(id)

/** The server's answer "status 1": no ad for the zone. */
class EmptyAdData : AdPlaceholderData("")
