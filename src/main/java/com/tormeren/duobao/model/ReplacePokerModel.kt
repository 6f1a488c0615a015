/*
 * Groups a nullable list of ShowPokerModel entries with four nullable string fields, all kept as
 * unparsed text.
 */
package com.tormeren.duobao.model

data class ReplacePokerModel (
        val poker: List<ShowPokerModel>?,
        val exchange_num: String?,
        val video_num: String?,
        val video_id: String?,
        val competition_tips: String?
) {
    companion object {
        fun convert() {

        }
    }
}
