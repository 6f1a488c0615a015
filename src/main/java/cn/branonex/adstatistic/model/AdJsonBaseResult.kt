/*
 * Data holder for a result with a nullable code, message and data string.
 */
package cn.branonex.adstatistic.model

data class AdJsonBaseResult(
    val code: Int?,
    val message: String?,
    val data: String?,
)
