package com.dratetia.support.ad.business

/** The single-ad slot (the mine banner and the dialog ads) under the name the app uses. */
typealias MixedSingleAdView = AdContainerView
