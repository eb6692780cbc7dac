/*
 * Declares an empty class that holds no state and defines no members.
 */
package com.renlaro.android.hholove.plugins.videotranscoder

class BurnInDataKt {
}
