/*
 * Decrypts a hex string in two steps: each pair of hex characters becomes one byte, then those
 * bytes are DES-decrypted with a key built in decrypt. The plaintext bytes are turned into a
 * String using the platform default charset.
 */
package com.dratetia.support.ad.utils

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object DesHexCipher {

    /**
     * 解密
     */
    fun decrypt(data: String): String {
        val s1 = data.toByteArray()
        val hexString = hexToBytes(s1)
        val s2 = "".toByteArray()
        val data2 = desDecrypt(hexString, s2)
        return String(data2)
    }

    private fun desDecrypt(data: ByteArray, key: ByteArray): ByteArray {
        // 1、创建DES的随机源
        val secureRandom = SecureRandom()
        // 2、創建一个原始的信息
        val desKeySpec = DESKeySpec(key)
        // 3、创建一个秘密密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象。
        val secretKeyFactory = SecretKeyFactory.getInstance("DES")
        val secretKey = secretKeyFactory.generateSecret(desKeySpec)
        // 4、Cipher对象实际完成加密操作
        val cipher = Cipher.getInstance("DES")
        // 5、用密钥初始化Cipher 对象
        cipher.init(Cipher.DECRYPT_MODE, secretKey, secureRandom)
        // 6、现在，获取加密对象通过执行doFinal方法数据。
        val bs = cipher.doFinal(data)
        return bs
    }

    /**
     * 16进制数组转化为为二进制数组
     */
    private fun hexToBytes(b: ByteArray): ByteArray {
        // An odd length throws IllegalArgumentException before any parsing, and a non-hex pair
        // throws NumberFormatException from toInt(16); for example, "0aff" gives 0x0A and then
        // 255, which toByte stores as -1.
        require(b.size % 2 == 0) { "长度不是偶数" }
        var i = 0
        var count = 0
        val b2 = ByteArray(b.size / 2)
        while (count < b2.size) {
            b2[count] = String(b, i, 2).toInt(16).toByte()
            i += 2
            count++
        }
        return b2
    }

}
