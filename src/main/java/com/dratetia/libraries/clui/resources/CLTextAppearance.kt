/*
 * Reads one text appearance style resource into fixed fields in the constructor, and builds a
 * Typeface from it later, on demand. Colour attributes go through a private TypedArray extension
 * that tries AppCompat loading first, and the array is recycled before the constructor returns.
 * getFont caches its result in font. Its first call tries the font resource with textStyle
 * applied, and falls back to a family name or a built-in typeface if that yields nothing, throws,
 * or the context is restricted. Outside the class, only textSize, textColor and getFont are
 * visible.
 */
package com.dratetia.libraries.clui.resources

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import com.dratetia.libraries.clui.R

class CLTextAppearance(context: Context, @StyleRes resId: Int) {

    /**
     * These are matched against typefaceStyle in createDefaultTypeface. Any other value, including
     * 0, falls through to Typeface.DEFAULT.
     */
    companion object {
        private val TYPEFACE_SANS = 1
        private val TYPEFACE_SERIF = 2
        private val TYPEFACE_MONOSPACE = 3
    }

    /**
     * Cache filled by the first getFont call and reused by every later call, even with a different
     * context.
     */
    private var font: Typeface? = null

    val textSize: Float
    val textColor: ColorStateList?
    private val textColorHint: ColorStateList?
    private val textColorLink: ColorStateList?
    private val textStyle: Int
    private val typefaceStyle: Int

    @FontRes
    private val fontFamilyResId: Int
    private val fontFamily: String?
    private val allCaps: Boolean
    private val shadowColor: ColorStateList?
    private val shadowDx: Float
    private val shadowDy: Float
    private val shadowRadius: Float

    init {
        val a = context.obtainStyledAttributes(resId, R.styleable.CLTextAppearance)
        textSize = a.getDimension(R.styleable.CLTextAppearance_android_textSize, 0f)
        textColor = a.resolveColorStateList(context, R.styleable.CLTextAppearance_android_textColor)
        textColorHint = a.resolveColorStateList(context, R.styleable.CLTextAppearance_android_textColorHint)
        textColorLink = a.resolveColorStateList(context, R.styleable.CLTextAppearance_android_textColorLink)
        textStyle = a.getInt(R.styleable.CLTextAppearance_android_textStyle, 0)
        typefaceStyle = a.getInt(R.styleable.CLTextAppearance_android_typeface, TYPEFACE_SANS)
        // The app-namespace fontFamily wins when both it and android:fontFamily are set. Both
        // fontFamilyResId and fontFamily are read from the chosen index.
        val fontFamilyId = if (a.hasValue(R.styleable.CLTextAppearance_fontFamily))
            R.styleable.CLTextAppearance_fontFamily
        else
            R.styleable.CLTextAppearance_android_fontFamily
        // This stays 0 when the attribute holds a plain family name rather than a font resource.
        // getFont then fails to load it and falls back to fontFamily.
        fontFamilyResId = a.getResourceId(fontFamilyId, 0)
        fontFamily = a.getString(fontFamilyId)
        allCaps = a.getBoolean(R.styleable.CLTextAppearance_textAllCaps, false)
        shadowColor = a.resolveColorStateList(context, R.styleable.CLTextAppearance_android_shadowColor)
        shadowDx = a.getFloat(R.styleable.CLTextAppearance_android_shadowDx, 0f)
        shadowDy = a.getFloat(R.styleable.CLTextAppearance_android_shadowDy, 0f)
        shadowRadius = a.getFloat(R.styleable.CLTextAppearance_android_shadowRadius, 0f)
        // Every read happens before recycle, because a TypedArray must not be used after it has
        // been recycled.
        a.recycle()
    }

    fun getFont(context: Context): Typeface {
        if (font == null) {
            // We first try and load a Typeface with the given styling information. If this
            // returns null, fall back to creating the default style.
            if (!context.isRestricted) {
                // runCatching turns any exception into null, such as a missing resource when
                // fontFamilyResId is 0, so the default path below still runs.
                font = runCatching {
                    ResourcesCompat.getFont(context, fontFamilyResId)?.let {
                        Typeface.create(it, textStyle)
                    }
                }.getOrNull()
            }
            if (font == null) {
                font = createDefaultTypeface()
            }
        }
        // Non-null here, because createDefaultTypeface always returns a Typeface.
        return font!!
    }

    private fun createDefaultTypeface(): Typeface {
        val typeface: Typeface
        // With no family name, typefaceStyle picks a built-in face. For example, 3 gives
        // MONOSPACE, which is then combined with textStyle.
        if (fontFamily != null) {
            typeface = Typeface.create(fontFamily, textStyle)
        } else {
            val tf: Typeface = when (typefaceStyle) {
                TYPEFACE_SANS -> {
                    Typeface.SANS_SERIF
                }
                TYPEFACE_SERIF -> {
                    Typeface.SERIF
                }
                TYPEFACE_MONOSPACE -> {
                    Typeface.MONOSPACE
                }
                else -> {
                    Typeface.DEFAULT
                }
            }
            typeface = Typeface.create(tf, textStyle)
        }
        return typeface
    }

    /**
     * A resource reference is loaded through AppCompat first. A raw colour literal has no resource
     * id (0), so it skips to getColorStateList, which returns null when the attribute is absent.
     */
    private fun TypedArray.resolveColorStateList(context: Context, @StyleableRes index: Int): ColorStateList? {
        if (hasValue(index)) {
            val resourceId = getResourceId(index, 0)
            if (resourceId != 0) {
                // Try and get ColorStateList using AppCompatResources first
                val value = AppCompatResources.getColorStateList(context, resourceId)
                if (value != null) {
                    // If we successfully loaded a set of colors, return them
                    return value
                }
            }
        }
        // Otherwise, we'll retrieve the color state list directly. This will resolve any color
        // attrs or  color resources.
        return getColorStateList(index)
    }
}
