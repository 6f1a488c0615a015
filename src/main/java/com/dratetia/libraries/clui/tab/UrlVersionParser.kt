/*
 * Pulls a width and height out of an image URL, taken from the first run of digits, underscore,
 * digits and dot.
 */
package com.dratetia.libraries.clui.tab

import android.text.TextUtils
import com.dratetia.support.clutils.utils.image.ImageSize
import java.util.regex.Pattern

object UrlVersionParser {

    /**
     * For example, "pic_640_480.jpg" matches "640_480.".
     */
    private val VERSION_PATTERN: Pattern = Pattern.compile("(\\d+_\\d+\\.)");

    fun parseVersion(url: String): ImageSize {
        val version =
            ImageSize()
        // An empty URL, like a URL with no match, returns a fresh ImageSize with its default
        // fields.
        if (TextUtils.isEmpty(url)) {
            return version
        }
        val versionMatcher = VERSION_PATTERN.matcher(
            url
        )
        if (versionMatcher.find()) {
            val find = versionMatcher.group()
            val parts = find.split("_".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            try {
                version.width = parts[0].toInt()
                // The second part keeps the trailing dot, as in "480.", which toInt would reject.
                // toFloat accepts it, giving 480.
                version.height = parts[1].toFloat().toInt()
            } catch (ignored: Exception) {
            }
        }
        return version
    }
}
