/*
 * Removes #, % , &, +, =, ? and whitespace characters; for example, "a b&c=d" becomes "abcd".
 */
package com.dratetia.support.ad.utils

import java.util.regex.Pattern

object UrlSanitizer {
    private val DANGER_CHAR_REG = Pattern.compile("[#%&+=?\\s]")

    /**
     * 剔除"#"，"%"，"&"，"+"，"=",？, 空白字符
     */
    fun sanitize(str: String) =
        if (str.isEmpty()) str else DANGER_CHAR_REG.matcher(str).replaceAll("").trim()
}
