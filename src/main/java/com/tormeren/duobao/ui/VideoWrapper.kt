package com.tormeren.duobao.ui

/** The reward-video player that the dialogs and the reward flow call VideoWrapper. */
typealias VideoWrapper = RewardVideoPresenter
