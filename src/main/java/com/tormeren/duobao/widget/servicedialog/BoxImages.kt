package com.tormeren.duobao.widget.servicedialog

/**
 * 宝箱序列帧工具类
 */
object BoxImages {

    // 宝箱类型对应的图标路径
    @JvmStatic
    fun getBoxIcon(type: String?): String {
        // The icon is the last frame (17) of each type's sequence. Null or unknown types,
        // including "0", fall back to the copper icon.
        return when (type) {
            "1" -> "boxcopper/box_1_17.png"
            "2" -> "boxsilver/box_2_17.png"
            "3" -> "boxgold/box_3_17.png"
            "4" -> "boxdiamond/box_4_17.png"
            else -> "boxcopper/box_1_17.png"
        }
    }

    /**
     * Returns frame paths in playback order, named box_<type>_<frame>.png inside one folder per
     * type. Types "1" to "4" have 18 frames (0 to 17), while "0" has only 16 (0 to 15). Any other
     * type returns an empty list, so callers must handle zero frames.
     */
    @JvmStatic
    fun getBoxImages(type: String): List<String> {
        // Always a new list, so callers may modify it without affecting later calls.
        val images = ArrayList<String>()
        when (type) {
            "0" -> {
                // The random box has no frames 16 and 17, so code that indexes frame 17 works only
                // for types "1" to "4".
                images.add("boxrandom/box_0_0.png")
                images.add("boxrandom/box_0_1.png")
                images.add("boxrandom/box_0_2.png")
                images.add("boxrandom/box_0_3.png")
                images.add("boxrandom/box_0_4.png")
                images.add("boxrandom/box_0_5.png")
                images.add("boxrandom/box_0_6.png")
                images.add("boxrandom/box_0_7.png")
                images.add("boxrandom/box_0_8.png")
                images.add("boxrandom/box_0_9.png")
                images.add("boxrandom/box_0_10.png")
                images.add("boxrandom/box_0_11.png")
                images.add("boxrandom/box_0_12.png")
                images.add("boxrandom/box_0_13.png")
                images.add("boxrandom/box_0_14.png")
                images.add("boxrandom/box_0_15.png")

            }
            "1" -> {
                images.add("boxcopper/box_1_0.png")
                images.add("boxcopper/box_1_1.png")
                images.add("boxcopper/box_1_2.png")
                images.add("boxcopper/box_1_3.png")
                images.add("boxcopper/box_1_4.png")
                images.add("boxcopper/box_1_5.png")
                images.add("boxcopper/box_1_6.png")
                images.add("boxcopper/box_1_7.png")
                images.add("boxcopper/box_1_8.png")
                images.add("boxcopper/box_1_9.png")
                images.add("boxcopper/box_1_10.png")
                images.add("boxcopper/box_1_11.png")
                images.add("boxcopper/box_1_12.png")
                images.add("boxcopper/box_1_13.png")
                images.add("boxcopper/box_1_14.png")
                images.add("boxcopper/box_1_15.png")
                images.add("boxcopper/box_1_16.png")
                images.add("boxcopper/box_1_17.png")
            }
            "2" -> {
                images.add("boxsilver/box_2_0.png")
                images.add("boxsilver/box_2_1.png")
                images.add("boxsilver/box_2_2.png")
                images.add("boxsilver/box_2_3.png")
                images.add("boxsilver/box_2_4.png")
                images.add("boxsilver/box_2_5.png")
                images.add("boxsilver/box_2_6.png")
                images.add("boxsilver/box_2_7.png")
                images.add("boxsilver/box_2_8.png")
                images.add("boxsilver/box_2_9.png")
                images.add("boxsilver/box_2_10.png")
                images.add("boxsilver/box_2_11.png")
                images.add("boxsilver/box_2_12.png")
                images.add("boxsilver/box_2_13.png")
                images.add("boxsilver/box_2_14.png")
                images.add("boxsilver/box_2_15.png")
                images.add("boxsilver/box_2_16.png")
                images.add("boxsilver/box_2_17.png")
            }
            "3" -> {
                images.add("boxgold/box_3_0.png")
                images.add("boxgold/box_3_1.png")
                images.add("boxgold/box_3_2.png")
                images.add("boxgold/box_3_3.png")
                images.add("boxgold/box_3_4.png")
                images.add("boxgold/box_3_5.png")
                images.add("boxgold/box_3_6.png")
                images.add("boxgold/box_3_7.png")
                images.add("boxgold/box_3_8.png")
                images.add("boxgold/box_3_9.png")
                images.add("boxgold/box_3_10.png")
                images.add("boxgold/box_3_11.png")
                images.add("boxgold/box_3_12.png")
                images.add("boxgold/box_3_13.png")
                images.add("boxgold/box_3_14.png")
                images.add("boxgold/box_3_15.png")
                images.add("boxgold/box_3_16.png")
                images.add("boxgold/box_3_17.png")
            }
            "4" -> {
                images.add("boxdiamond/box_4_0.png")
                images.add("boxdiamond/box_4_1.png")
                images.add("boxdiamond/box_4_2.png")
                images.add("boxdiamond/box_4_3.png")
                images.add("boxdiamond/box_4_4.png")
                images.add("boxdiamond/box_4_5.png")
                images.add("boxdiamond/box_4_6.png")
                images.add("boxdiamond/box_4_7.png")
                images.add("boxdiamond/box_4_8.png")
                images.add("boxdiamond/box_4_9.png")
                images.add("boxdiamond/box_4_10.png")
                images.add("boxdiamond/box_4_11.png")
                images.add("boxdiamond/box_4_12.png")
                images.add("boxdiamond/box_4_13.png")
                images.add("boxdiamond/box_4_14.png")
                images.add("boxdiamond/box_4_15.png")
                images.add("boxdiamond/box_4_16.png")
                images.add("boxdiamond/box_4_17.png")
            }
        }
        return images
    }
}
