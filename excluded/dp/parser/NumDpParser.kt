/*
 * Formats an integer data point using the value schema parsed from the schema's JSON property. The
 * value is shown either as a percentage of the min..max span or as a scaled decimal followed by a
 * unit. The unit is resolved once at construction, and both display getters share the same
 * formatting.
 */
package dp.parser

import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.android.device.bean.ValueSchemaBean
import com.calverex.smart.dp.parser.api.INumDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import org.json.JSONObject

class NumDpParser(dpId: String,
                  value: Int,
                  displayTitle: String,
                  showType: String,
                  schema: SchemaBean,
                  standardSchema: ProductStandardConfig.FunctionSchemaBean?,
                  displays: Map<String, String>) : BaseDpParser<Int>(dpId, value, displayTitle, "value", showType, schema, standardSchema), INumDp {

    /**
     * This is parsed eagerly and declared before the init block, so it is ready when the init
     * block reads the unit.
     */
    private val valueSchema: ValueSchemaBean = JSON.parseObject(schema.property, ValueSchemaBean::class.java)
    private val unitText: String

    /**
     * The quick-op key wins over the dp_ key, which wins over the schema's own unit; with none of
     * them the unit is empty.
     */
    init {
        var unitText = valueSchema.unit ?: ""
        unitText = displays.get(buildUnitKey(schema.code, "quickop_dp_")) ?:
                displays.get(buildUnitKey(schema.code, "dp_")) ?: unitText
        this.unitText = unitText
    }

    /**
     * Code Temp with prefix dp_ gives dp_temp_unit.
     */
    private fun buildUnitKey(code: String, prefix: String): String = prefix.plus(code).plus("_unit").lowercase()

    private fun formatValue(): String {
        val value = value
        return when (showType) {
            "percent" -> {
                // Maps min..max onto 0..100, so min 10, max 1000 and value 505 give 50%.
                val per = Math.round((value - valueSchema.min).toFloat() * 100f / (valueSchema.max - valueSchema.min).toFloat())
                "$per%"
            }
            "percent1" -> {
                // Maps min..max onto 1..100 instead, so the minimum shows as 1%; min 0, max 99 and
                // value 0 give 1%.
                val per = Math.round(1f + (value - valueSchema.min).toFloat() * 99f / (valueSchema.max - valueSchema.min).toFloat())
                "$per%"
            }
            else -> {
                // scale moves the decimal point: value 235 with scale 1 becomes 23.5. It prints
                // with exactly one decimal in the default locale's format, followed by the unit.
                if (valueSchema.scale > 0) {
                    val f = java.lang.Double.valueOf(value.toDouble() / Math.pow(10.0, valueSchema.scale.toDouble()))
                    String.format("%.${valueSchema.scale}f", f).toString() + unitText
                } else {
                    "$value$unitText"
                }
            }
        }
    }

    override fun getDisplayStatus() = formatValue()

    override fun getDisplayStatusForQuickOp() = formatValue()

    /**
     * status must be an Int or the cast throws.
     */
    override fun getCommands(status: Any) = JSONObject().run {
        put(dpId, status as Int)
        toString()
    }

    override fun getMax() = valueSchema.max

    override fun getMin() = valueSchema.min

    override fun getScale() = valueSchema.scale

    override fun getStep() = valueSchema.step

    override fun getUnit() = unitText
}
