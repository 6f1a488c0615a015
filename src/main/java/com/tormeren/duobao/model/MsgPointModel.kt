/*
 * Wraps one optional RedPointModel, so callers must handle a null redDot.
 */
package com.tormeren.duobao.model

data class MsgPointModel (
        val redDot: RedPointModel?
)
