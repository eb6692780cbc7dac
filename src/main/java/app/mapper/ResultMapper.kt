/*
 * Maps a value through one of four conversions chosen by a fixed flag, and offers static helpers
 * for small arithmetic and string building. The flag is set once at construction, so each instance
 * always takes the same branch. The helpers keep no state. The ones taking a StringBuilder append
 * to the caller's builder and return its whole text, so any earlier content stays in the result.
 */
package app.mapper

import androidx.arch.core.util.Function
import androidx.camera.camera2.internal.compat.workaround.RequestMonitor
import androidx.camera.core.DynamicRange
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.utils.RedirectableLiveData
import androidx.camera.core.processing.DefaultSurfaceProcessor
import kotlin.jvm.internal.Intrinsics

class ResultMapper(
    val flag: Int,
) : Function<Any?, Any?> {

    // Picks the mapping by the flag given at construction
    override fun apply(data: Any?): Any? {
        // Flags 14 and 16 require a List, and 18 accepts any value. Any other flag requires a
        // DynamicRange and wraps it in a new DefaultSurfaceProcessor. A value of the wrong type
        // throws ClassCastException.
        when (flag) {
            14 -> return RequestMonitor.b(data as List<*>)
            16 -> return ImageCapture.e(data as List<*>)
            18 -> return RedirectableLiveData.d(data)
            else -> return DefaultSurfaceProcessor(data as DynamicRange)
        }
    }

    companion object {
        @JvmStatic
        fun subtractMultiplyAdd(value: Float, offset: Float, scale: Float, base: Float): Float {
            // Example: value 5, offset 1, scale 2 and base 3 give (5 - 1) * 2 + 3 = 11.
            return (value - offset) * scale + base
        }

        @JvmStatic
        fun addFour(first: Int, second: Int, third: Int, fourth: Int): Int {
            // Int addition wraps on overflow rather than failing.
            return first + second + third + fourth
        }

        @JvmStatic
        fun getFromEnd(offset: Int, list: List<*>): Any? {
            // Offset 1 returns the last element. Offset 0, or one larger than the size, puts the
            // index outside the list and throws.
            return list[list.size - offset]
        }

        @JvmStatic
        fun concatInt(value: Int, prefix: String): String {
            // Example: value 7 and prefix "id" give "id7".
            return StringBuilder(prefix).append(value).toString()
        }

        @JvmStatic
        fun concatIntBetween(value: Int, prefix: String, suffix: String?): String {
            // A null suffix is appended as the text "null".
            return StringBuilder(prefix).append(value).append(suffix).toString()
        }

        @JvmStatic
        fun appendHex(value: Int, builder: StringBuilder): String {
            // Negative values print in their unsigned 32-bit form, so -1 adds "ffffffff".
            builder.append(Integer.toHexString(value))
            return builder.toString()
        }

        @JvmStatic
        fun concatLong(value: Long, prefix: String): String {
            return StringBuilder(prefix).append(value).toString()
        }

        @JvmStatic
        fun concatIntThenTwo(prefix: String, value: Int, middle: String?, suffix: String?): String {
            return StringBuilder(prefix).append(value).append(middle).append(suffix).toString()
        }

        @JvmStatic
        fun concatTwo(first: String?, second: String?): String {
            // Kotlin's nullable string plus turns a null operand into "null", so null and "x" give
            // "nullx".
            return first + second
        }

        @JvmStatic
        fun concatThree(first: String?, second: String?, third: String?): String {
            return first + second + third
        }

        @JvmStatic
        fun appendCharChecked(builder: StringBuilder, c: Char, message: String?): String {
            builder.append(c)
            val result = builder.toString()
            // Fails with an exception built from message if the text is null.
            Intrinsics.checkNotNullExpressionValue(result, message)
            return result
        }

        @JvmStatic
        fun appendIntAndChar(builder: StringBuilder, value: Int, c: Char): String {
            builder.append(value)
            builder.append(c)
            return builder.toString()
        }

        @JvmStatic
        fun appendDifference(builder: StringBuilder, minuend: Int, subtrahend: Int): String {
            // The difference is an Int and wraps on overflow; for example, 10 and 3 append 7.
            builder.append(minuend - subtrahend)
            return builder.toString()
        }

        @JvmStatic
        fun appendStringAndChar(builder: StringBuilder, text: String?, c: Char): String {
            builder.append(text)
            builder.append(c)
            return builder.toString()
        }

        @JvmStatic
        fun appendLongAndString(builder: StringBuilder, text: String?, value: Long): String {
            // The number is appended before text even though text comes first in the parameters,
            // so "ms" and 5 append "5ms".
            builder.append(value)
            builder.append(text)
            return builder.toString()
        }

        @JvmStatic
        fun appendFour(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?): String {
            builder.append(first)
            builder.append(second)
            builder.append(third)
            builder.append(fourth)
            return builder.toString()
        }

        @JvmStatic
        fun appendBooleanAndString(builder: StringBuilder, flag: Boolean, text: String?): String {
            // The boolean is written as "true" or "false" ahead of text.
            builder.append(flag)
            builder.append(text)
            return builder.toString()
        }

        @JvmStatic
        fun builderWithInt(value: Int, prefix: String, suffix: String?): StringBuilder {
            return StringBuilder(prefix).append(value).append(suffix)
        }

        @JvmStatic
        fun checkSequencesAndBuild(
            first: CharSequence?, firstName: String?, second: CharSequence?, secondName: String?,
            start: CharSequence?,
        ): StringBuilder {
            // Both checks throw, naming the given parameter name, when a sequence is null. The
            // checked values are not used otherwise, and only start goes into the new builder.
            Intrinsics.checkNotNullParameter(first, firstName)
            Intrinsics.checkNotNullParameter(second, secondName)
            return StringBuilder().append(start)
        }

        @JvmStatic
        fun checkFunctionAndBuild(
            sequence: CharSequence?, sequenceName: String?, function: Function1<*, *>?, functionName: String?,
            start: CharSequence?,
        ): StringBuilder {
            // Follows the same pattern as checkSequencesAndBuild, with a one-argument function as
            // the second checked value.
            Intrinsics.checkNotNullParameter(sequence, sequenceName)
            Intrinsics.checkNotNullParameter(function, functionName)
            return StringBuilder().append(start)
        }

        @JvmStatic
        fun checkBiFunctionAndBuild(
            sequence: CharSequence?, sequenceName: String?, function: Function2<*, *, *>?, functionName: String?,
            start: CharSequence?,
        ): StringBuilder {
            // Same as checkFunctionAndBuild, but for a two-argument function.
            Intrinsics.checkNotNullParameter(sequence, sequenceName)
            Intrinsics.checkNotNullParameter(function, functionName)
            return StringBuilder().append(start)
        }

        @JvmStatic
        fun builderOf(text: String?): StringBuilder {
            return StringBuilder().append(text)
        }

        @JvmStatic
        fun builderOfTwo(first: String?, second: String?): StringBuilder {
            return StringBuilder().append(first).append(second)
        }

        @JvmStatic
        fun builderOfThree(first: String, second: String?, third: String?): StringBuilder {
            // first must be non-null and becomes the builder's starting text. A null second or
            // third appends "null".
            return StringBuilder(first).append(second).append(third)
        }

        @JvmStatic
        fun invokeWithSum(first: Int, second: Int, function: Function1<Int, Any?>) {
            // The function's return value is dropped; for example, 2 and 3 invoke it with 5.
            function.invoke(first + second)
        }

        @JvmStatic
        fun joinThree(first: String, second: String?, third: String?): String {
            // Gives the same text as builderOfThree, already converted to a String.
            return StringBuilder(first).append(second).append(third).toString()
        }
    }
}
