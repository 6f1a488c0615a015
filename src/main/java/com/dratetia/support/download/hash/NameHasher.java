package com.dratetia.support.download.hash;

/**
 * 文件名生成器，用于下载时对文件名进行重命名
 */
public interface NameHasher {
    /**
     * 根据输入字符串生成文件名
     *
     * @param str 输入字符串
     * @return 生成的文件名
     */

    String hash(String str);
}
