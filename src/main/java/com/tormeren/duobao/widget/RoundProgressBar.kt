package com.tormeren.duobao.widget

/** The web download's round progress bar is the ring that AdProgressCircleView draws. */
typealias RoundProgressBar = AdProgressCircleView
