/*
 * Decides which ad resources to download, checks finished downloads by md5 before recording them
 * through ResourceDao, and reports which cached resources are still usable. downloadResources
 * starts downloads whose listener calls saveResource, so a record appears only after a file
 * arrives and matches its md5. getCachedIds later rechecks each recorded file. It deletes the
 * files and rows that are missing, altered or expired, cancels their downloads, and returns the
 * remaining keys. Play counts pass straight through to the DAO.
 */
package com.dratetia.support.ad.cache

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.data.AdSpace
import com.dratetia.support.ad.data.FileType
import com.dratetia.support.ad.model.AdResource
import com.dratetia.support.ad.utils.joinToString
import com.dratetia.support.clutils.utils.HashUtils
import com.dratetia.support.clutils.utils.NetworkUtils
import com.dratetia.support.download.DownloadManager
import com.dratetia.support.download.assist.TaskState
import com.dratetia.support.download.entity.DownloadInfo
import com.dratetia.support.download.listener.SimpleDownloadListener

import java.io.File
import java.io.FileNotFoundException

object ResourceManager {
    private val dao = ResourceDao()

    fun downloadResources(resource: List<AdResource>) {
        for (data in resource) {
            if (needsDownload(data)) {
                // 仅当检测到当前状态为 Wifi 情况下，lazy 字段是 1 才可进行下载
                val lazy = data.lazy ?: 1
                // A missing lazy value counts as 1, so such resources wait for Wi-Fi; any other
                // value downloads on any network.
                if (lazy == 1 && !NetworkUtils.isWifi(AdManager.config.context)) {
                    continue
                }
                // A null state skips the resource. Only UNKNOWN, FAILED or CANCELED start a new
                // download, and every other state is left alone.
                val state = DownloadManager.getInstance().getStateByUrl(data.resourceURL) ?: continue
                when (state) {
                    TaskState.UNKNOWN,
                    TaskState.FAILED,
                    TaskState.CANCELED -> {
                        DownloadManager.getInstance()
                            .downloadUrl(data.resourceURL, object : SimpleDownloadListener() {
                                override fun onDownloaded(info: DownloadInfo, file: File) {
                                    saveResource(data, file)
                                }
                            })
                    }

                    else -> {
                        // do nothing.
                    }
                }
            }
        }
    }

    fun getResource(key: String?): AdSpace? {
        if (key == null || key.isBlank()) return null
        return dao.findByKey(key)
    }

    fun saveResource(
        info: AdResource,
        file: File
    ) {
        if (!file.exists()) return
        if (file.exists()) {
            // 校验下载文件的 md5 是否与服务器所标注的相同
            val localMd5 = HashUtils.MD5.digestHex(file.inputStream())
            // On a mismatch nothing is stored, so needsDownload keeps reporting the resource as
            // missing.
            if (localMd5 == info.md5) {
                // expireTime defaults to 0 when the server gives none, and getCachedIds treats 0
                // as never expiring.
                dao.insert(
                    AdSpace(
                        key = info.key!!,
                        url = info.resourceURL!!,
                        md5 = info.md5!!,
                        expireTime = info.expiredTime ?: 0,
                        fileType = when (info.fileType ?: 0) {
                            1 -> FileType.One
                            2 -> FileType.Two
                            else -> FileType.Other
                        },
                        zoneIds = info.zoneIds.joinToString(),
                        path = file.absolutePath
                    )
                )
            }
        }
    }

    @Throws(FileNotFoundException::class)
    fun getCachedIds(vararg zoneIds: String): String {
        val localResources = dao.queryByIds(*zoneIds)
        var ids = ""
        if (localResources.isNotEmpty()) {
            val invalidResources = ArrayList<AdSpace>()
            val builder = StringBuilder()
            for (item in localResources) {
                val file = File(item.path)
                // expireTime is in seconds, so a value of 100 expires once currentTimeMillis
                // reaches 100000. Any failed check removes the file and queues its record for
                // deletion.
                if (!file.exists() || !file.isFile ||
                    // 校验 md5
                    HashUtils.MD5.digestHex(file.inputStream()) != item.md5 ||
                    // 校验过期时间
                    (item.expireTime != 0L && System.currentTimeMillis() >= item.expireTime * 1000)
                ) {
                    file.delete()
                    invalidResources.add(item)
                    continue
                }
                builder.append(item.key).append(",")
            }
            if (invalidResources.isNotEmpty()) {
                dao.delete(invalidResources)
                for (resource in invalidResources) {
                    DownloadManager.getInstance().cancelUrl(resource.url)
                }
            }
            if (builder.isNotEmpty()) {
                // Drops the trailing comma, so keys a and b give "a,b"; with no valid entries the
                // result stays an empty string.
                ids = builder.substring(0, builder.length - 1)
            }
        }
        return ids
    }

    fun getPlayTimes(md5: String): Int {
        return dao.getPlayTimes(md5)
    }

    fun setPlayTimes(md5: String, times: Int) {
        dao.setPlayTimes(md5, times)
    }


    private fun needsDownload(data: AdResource): Boolean {
        if (data.key != null && data.md5 != null && data.resourceURL != null) {
            val localGuide = getResource(data.key)
            // A download is needed when no record exists for the key or its md5 differs from the
            // server's. A resource missing its key, md5 or URL is never downloaded.
            return localGuide?.md5 != data.md5
        }
        return false
    }

}
