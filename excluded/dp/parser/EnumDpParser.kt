/*
 * Renders an enum data point. The allowed values come from the schema's JSON property, and each
 * value gets a display name from the lookup table. The raw key stands in when the table has no
 * entry.
 */
package dp.parser

import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IEnumDp
import com.calverex.smart.dp.parser.bean.EnumSchemaExt
import com.calverex.smart.sdk.bean.ProductStandardConfig
import java.util.ArrayList

class EnumDpParser(dpId: String,
                   value: String,
                   displayTitle: String,
                   showType: String,
                   schema: SchemaBean,
                   standardSchema: ProductStandardConfig.FunctionSchemaBean?,
                   val displays: Map<String, String>) : BaseDpParser<String>(dpId, value, displayTitle, "enum", showType, schema, standardSchema), IEnumDp {

    override val range: ArrayList<String> = arrayListOf()

    override val names: ArrayList<String> = arrayListOf()

    /**
     * range must be filled before names, because names is built from it index by index. If the
     * property parses to null, both lists stay empty.
     */
    init {
        val enumSchemaExt = JSON.parseObject(schema.property, EnumSchemaExt::class.java)
        enumSchemaExt?.let {
            range.addAll(it.range)
        }
        for (e in range) {
            names.add(displays.get(buildKey(e, "quickop_dp_")) ?: buildKey(e, "quickop_dp_"))
        }
    }

    /**
     * The arguments run value then prefix, the reverse of the boolean parser. Value Low, prefix
     * dp_ and code mode give dp_mode_low.
     */
    private fun buildKey(value: String, prefix: String): String = StringBuilder().run {
        append(prefix)
        append(schema.code)
        append("_")
        append(value)
        toString().lowercase()
    }

    /**
     * The plain status falls back to an empty string, while the quick-op variant below falls back
     * to the key.
     */
    override fun getDisplayStatus() = displays.get(buildKey(value, "dp_")) ?: ""

    override fun getDisplayStatusForQuickOp() = displays.get(buildKey(value, "quickop_dp_")) ?: buildKey(value, "quickop_dp_")
}
