// Stand-in for the Google Mobile Ads SDK's AdSize (its package is not served here): a width and
// height in dp, with the SDK's FULL_WIDTH marker for a slot as wide as its container.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    override fun equals(other: Any?) = other is AdSize && other.width == width && other.height == height
    override fun hashCode() = width * 31 + height

    companion object {
        const val FULL_WIDTH = -1
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
