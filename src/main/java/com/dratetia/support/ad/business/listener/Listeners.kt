package com.dratetia.support.ad.business.listener

import com.dratetia.support.ad.business.AdBusiness

typealias RewardListener = AdBusiness.RewardListener

typealias AdBusinessCallback = AdBusiness.AdBusinessCallback

typealias AdPlayCallback = AdBusiness.AdPlayCallback
