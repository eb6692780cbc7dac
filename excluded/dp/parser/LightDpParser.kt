/*
 * Handles a light colour data point stored as a hex string, in one of two layouts chosen by
 * newColorData. The new layout has twelve digits holding three four-digit fields. The legacy
 * layout reads a four-digit field and two two-digit fields starting at offset six. getColorCurrent
 * decodes the string, getLightColorDesc names the hue band, and getColorMin and getColorMax give
 * the bounds for each layout. getStringColorHSV encodes a picked colour back into the matching
 * layout, and getCommands wraps that string in a JSON command, which can be spread across related
 * data points.
 */
package dp.parser

import android.content.Context
import android.graphics.Color
import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.android.device.bean.StringSchemaBean
import com.calverex.smart.dp.parser.R
import com.calverex.smart.dp.parser.api.ILightDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import com.calverex.smart.android.common.utils.HexUtil
import org.json.JSONObject
import java.util.regex.Pattern

class LightDpParser(dpId: String,
                    value: String,
                    displayTitle: String,
                    showType: String,
                    schema: SchemaBean,
                    val funcSchema: ProductStandardConfig.FunctionSchemaBean,
                    val newColorData: Boolean) : BaseDpParser<String>(dpId, value, displayTitle, "string", showType, schema, funcSchema), ILightDp {

    init {
        JSON.parseObject(schema.property, StringSchemaBean::class.java)
    }

    override fun getDisplayStatus() = ""

    override fun getDisplayStatusForQuickOp() = ""

    override fun getCommands(status: Any): String {
        val bean = funcSchema
        val bindValue = status as String
        // With a strategy template, every literal $ is replaced by the bound value and the result
        // is parsed as JSON. Each key listed in relationDpIdMaps is then copied out under its
        // mapped id, and keys that are absent or mapped to null are dropped. For example,
        // {"a":"$"} with value ff and mapping a to 20 gives {"20":"ff"}.
        if (!bean.strategyValue.isNullOrEmpty()) {
            val jsonObject = JSONObject()
            val parse = JSONObject(bean.strategyValue.replace("$", bindValue))
            for ((k, v) in bean.relationDpIdMaps) {
                val obj = parse.opt(k)
                if (v != null && obj != null) {
                    jsonObject.putOpt(v.toString(), obj)
                }
            }
            return jsonObject.toString()
        }

        // Without a strategy, the value is sent unchanged under this parser's own dpId.
        return JSONObject().run {
            put(dpId, bindValue)
            toString()
        }
    }

    override fun getColorCurrent(): FloatArray {
        // The zeros are returned when a long enough string is not pure hex or fails to parse. A
        // string that is too short gives 0, 1000, 1000 in either layout.
        var result = floatArrayOf(0f, 0f, 0f)
        if (newColorData) {
            if (value.isNotEmpty() && value.length >= 12) {
                if (value.length >= 12 &&
                        Pattern.compile("[0-9a-fA-F]+").matcher(value).matches()) {
                    try {
                        // For example, 00b403e803e8 decodes to 180, 1000, 1000.
                        result = floatArrayOf(
                                value.substring(0, 4).toInt(16).toFloat(),
                                value.substring(4, 8).toInt(16).toFloat(),
                                value.substring(8, 12).toInt(16).toFloat())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                result = floatArrayOf(0f, 1000f, 1000f)
            }
        } else {
            if (value.isNotEmpty() && value.length >= 14) {
                if (value.length >= 14 &&
                        Pattern.compile("[0-9a-fA-F]+").matcher(value).matches()) {
                    try {
                        // The first six digits are skipped. For example, ff00000078ff64 gives
                        // 0078, ff and 64, which are 120, 255 and 100.
                        result = floatArrayOf(
                                value.substring(6, 10).toInt(16).toFloat(),
                                value.substring(10, 12).toInt(16).toFloat(),
                                value.substring(12, 14).toInt(16).toFloat())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                result = floatArrayOf(0f, 1000f, 1000f)
            }
        }
        return result
    }

    override fun isNewColorData(): Boolean = newColorData

    /**
     * Two-element bounds that switch with the layout, index by index: 0 to 1000 and 10 to 1000 for
     * the new layout, against 0 to 255 and 27 to 255 for the legacy one.
     */
    override fun getColorMax(): IntArray = if (newColorData) intArrayOf(1000, 1000) else intArrayOf(255, 255)

    override fun getColorMin(): IntArray = if (newColorData) intArrayOf(0, 10) else intArrayOf(0, 27)

    override fun getLightColorDesc(context: Context): String {
        // Only the first decoded component is used, read as a hue in degrees and sorted into
        // 30-degree bands starting at 15. Anything below 15 or from 345 up falls through to red,
        // and 180 gives cyan.
        val f = getColorCurrent()[0]
        return context.getString(when {
            f >= 15 && f < 45 -> R.string.thing_dp_control_color_orange
            f >= 45 && f < 75 -> R.string.thing_dp_control_color_yellow
            f >= 75 && f < 105 -> R.string.thing_dp_control_color_yellow_green
            f >= 105 && f < 135 -> R.string.thing_dp_control_color_green
            f >= 135 && f < 165 -> R.string.thing_dp_control_color_cyan_green
            f >= 165 && f < 195 -> R.string.thing_dp_control_color_cyan
            f >= 195 && f < 225 -> R.string.thing_dp_control_color_indigo
            f >= 225 && f < 255 -> R.string.thing_dp_control_color_blue
            f >= 255 && f < 285 -> R.string.thing_dp_control_color_purple
            f >= 285 && f < 315 -> R.string.thing_dp_control_color_magenta
            f >= 315 && f < 345 -> R.string.thing_dp_control_color_purple_red
            else -> R.string.thing_dp_control_color_red
        })
    }

    override fun getLightColorRange(): IntArray {
        // There are 361 entries, so both 0 and 360 degrees are included. Each is the fully
        // saturated, full-value colour at that hue.
        val result = IntArray(361)
        var i = 0
        while (i < result.size) {
            result[i] = Color.HSVToColor(floatArrayOf(i.toFloat(), 1f, 1f))
            i++
        }
        return result
    }

    override fun getStringColorHSV(hsvPoint: FloatArray, hsvValue: IntArray): String {
        var result = ""
        if (newColorData) {
            // The new layout ignores hsvPoint and writes each value as four lowercase hex digits,
            // so 180, 1000, 1000 gives 00b403e803e8, the same string getColorCurrent decodes.
            if (hsvValue.size >= 3) {
                result = String.format("%04x", hsvValue[0]) +
                        String.format("%04x", hsvValue[1]) +
                        String.format("%04x", hsvValue[2])
            }
        } else {
            if (hsvPoint.size >= 3 && hsvValue.size >= 3) {
                // This changes the caller's array: its third component v becomes v*0.9+10 before
                // the conversion to RGB.
                hsvPoint[2] = hsvPoint[2] * 0.9f + 10.0f
                val rgb = Color.HSVToColor(hsvPoint)
                // The legacy output is the RGB hex of the adjusted point, then the first value as
                // four hex digits, then the other two values passed through HexUtil.toHex.
                result = (HexUtil.toHex(Color.red(rgb)) + HexUtil.toHex(Color.green(rgb)) +
                        HexUtil.toHex(Color.blue(rgb))) + (String.format("%04x", hsvValue[0]) +
                        HexUtil.toHex(hsvValue[1]) + HexUtil.toHex(hsvValue[2]))
            }
        }
        return result
    }
}
