/*
 * Turns a comma-separated card code into a card face bitmap read from the app's assets, or loads
 * the card back. loadCard takes the first field as the suit and the second as the rank, maps each
 * known pair to a fixed path under "poker/", and passes that path to decodeAsset. decodeAsset
 * opens the asset, decodes it with BitmapFactory and closes the stream. Bad input, an unknown code
 * or an unreadable asset gives null instead of an exception, so callers must handle a missing
 * bitmap. The object keeps no state between calls.
 */
package com.tormeren.duobao.utils.poker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

object PokerCards {

        /**
         * 拼牌的方式获得一张牌面
         */
        fun loadCard(context: Context, value: String?): Bitmap? {
            // Null, empty or whitespace-only input returns null before any parsing.
            if (value == null || value.isBlank())
                return null
            // Splits on every comma. Fields after the second are ignored, so "2,11,x" loads the
            // same card as "2,11". Fields are not trimmed.
            val cells = value.split(",")
            // Input without a comma, such as "2", yields a single cell and returns null here.
            if (cells.isEmpty() || cells.size < 2) {
                return null
            }
            // Suit codes 1 to 4 pick the spades, heart, flower and box image sets. Rank codes 2 to
            // 10 map to their own number, and 11 to 14 map to j, q, k and a. For example, "2,12"
            // loads poker/heart_q.png. Matching compares exact strings, so "02" or " 2" match
            // nothing and give null.
            val pType = cells[0]
            val pPoint = cells[1]
            // Each known suit returns from its inner when, and an unknown rank returns null there.
            // A suit other than "1" to "4" matches no branch and falls through.
            when (pType) {
                "1" // 花色
                -> when (pPoint) {
                    "2" // 点数
                    -> return decodeAsset(context, "poker/spades_2.png")
                    "3" -> return decodeAsset(context, "poker/spades_3.png")
                    "4" -> return decodeAsset(context, "poker/spades_4.png")
                    "5" -> return decodeAsset(context, "poker/spades_5.png")
                    "6" -> return decodeAsset(context, "poker/spades_6.png")
                    "7" -> return decodeAsset(context, "poker/spades_7.png")
                    "8" -> return decodeAsset(context, "poker/spades_8.png")
                    "9" -> return decodeAsset(context, "poker/spades_9.png")
                    "10" -> return decodeAsset(context, "poker/spades_10.png")
                    "11" -> return decodeAsset(context, "poker/spades_j.png")
                    "12" -> return decodeAsset(context, "poker/spades_q.png")
                    "13" -> return decodeAsset(context, "poker/spades_k.png")
                    "14" -> return decodeAsset(context, "poker/spades_a.png")
                    else -> return null
                }
                "2" -> when (pPoint) {
                    "2" -> return decodeAsset(context, "poker/heart_2.png")
                    "3" -> return decodeAsset(context, "poker/heart_3.png")
                    "4" -> return decodeAsset(context, "poker/heart_4.png")
                    "5" -> return decodeAsset(context, "poker/heart_5.png")
                    "6" -> return decodeAsset(context, "poker/heart_6.png")
                    "7" -> return decodeAsset(context, "poker/heart_7.png")
                    "8" -> return decodeAsset(context, "poker/heart_8.png")
                    "9" -> return decodeAsset(context, "poker/heart_9.png")
                    "10" -> return decodeAsset(context, "poker/heart_10.png")
                    "11" -> return decodeAsset(context, "poker/heart_j.png")
                    "12" -> return decodeAsset(context, "poker/heart_q.png")
                    "13" -> return decodeAsset(context, "poker/heart_k.png")
                    "14" -> return decodeAsset(context, "poker/heart_a.png")
                    else -> return null
                }
                "3" -> when (pPoint) {
                    "2" -> return decodeAsset(context, "poker/flower_2.png")
                    "3" -> return decodeAsset(context, "poker/flower_3.png")
                    "4" -> return decodeAsset(context, "poker/flower_4.png")
                    "5" -> return decodeAsset(context, "poker/flower_5.png")
                    "6" -> return decodeAsset(context, "poker/flower_6.png")
                    "7" -> return decodeAsset(context, "poker/flower_7.png")
                    "8" -> return decodeAsset(context, "poker/flower_8.png")
                    "9" -> return decodeAsset(context, "poker/flower_9.png")
                    "10" -> return decodeAsset(context, "poker/flower_10.png")
                    "11" -> return decodeAsset(context, "poker/flower_j.png")
                    "12" -> return decodeAsset(context, "poker/flower_q.png")
                    "13" -> return decodeAsset(context, "poker/flower_k.png")
                    "14" -> return decodeAsset(context, "poker/flower_a.png")
                    else -> return null
                }
                "4" -> when (pPoint) {
                    "2" -> return decodeAsset(context, "poker/box_2.png")
                    "3" -> return decodeAsset(context, "poker/box_3.png")
                    "4" -> return decodeAsset(context, "poker/box_4.png")
                    "5" -> return decodeAsset(context, "poker/box_5.png")
                    "6" -> return decodeAsset(context, "poker/box_6.png")
                    "7" -> return decodeAsset(context, "poker/box_7.png")
                    "8" -> return decodeAsset(context, "poker/box_8.png")
                    "9" -> return decodeAsset(context, "poker/box_9.png")
                    "10" -> return decodeAsset(context, "poker/box_10.png")
                    "11" -> return decodeAsset(context, "poker/box_j.png")
                    "12" -> return decodeAsset(context, "poker/box_q.png")
                    "13" -> return decodeAsset(context, "poker/box_k.png")
                    "14" -> return decodeAsset(context, "poker/box_a.png")
                    else -> return null
                }
            }
            // Reached only when the suit code is not "1" to "4".
            return null
        }

        /**
         * 扑克背面
         */
        fun loadBackCard(context: Context): Bitmap? {
            // Uses the same decoding path as the face cards, so a missing or unreadable asset also
            // returns null.
            return decodeAsset(context, "poker/back_poker.png")
        }

        /**
         * Returns null if the asset cannot be opened or read. The IOException is printed, not
         * rethrown, so callers see only the null.
         */
        private fun decodeAsset(context: Context, name: String): Bitmap? {
            var image: Bitmap? = null
            val am = context.resources.assets
            try {
                val `is` = am.open(name)
                // BitmapFactory returns null for data it cannot decode, so image can be null even
                // when no exception is thrown.
                image = BitmapFactory.decodeStream(`is`)
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return image
        }

}
