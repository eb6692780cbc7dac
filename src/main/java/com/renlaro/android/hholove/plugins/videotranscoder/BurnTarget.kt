/*
 * Holds one box as an x, y origin plus width and height.
 */
package com.renlaro.android.hholove.plugins.videotranscoder

data class BurnTarget(val x: Float, val y: Float, val w: Float, val h: Float)
