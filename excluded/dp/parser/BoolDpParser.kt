/*
 * Renders a boolean data point through a lookup table keyed by schema code and on/off state, and
 * encodes a new state as a one-entry JSON command.
 */
package dp.parser

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IBoolDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import org.json.JSONObject

class BoolDpParser(dpId: String,
                   value: Boolean,
                   displayTitle: String,
                   showType: String,
                   schema: SchemaBean,
                   standardSchema: ProductStandardConfig.FunctionSchemaBean?,
                   val displays: Map<String, String>) : BaseDpParser<Boolean>(dpId, value, displayTitle, "bool", showType, schema, standardSchema), IBoolDp {

    /**
     * The whole key is lowercased, so with prefix dp_, code Switch and true the key is
     * dp_switch_on.
     */
    private fun buildKey(prefix: String, value: Boolean): String = StringBuilder().run {
        append(prefix)
        append(schema.code)
        if (value) append("_on") else append("_off")
        toString().lowercase()
    }

    override fun getDisplayStatus() = displays.get(buildKey("dp_", value)) ?: ""

    override fun getDisplayStatusForQuickOp() = displays.get(buildKey("quickop_dp_", value)) ?: ""

    /**
     * The two status getters fall back to an empty string when the entry is missing, but this
     * method returns the key itself.
     */
    override fun getDisplayMessageForStatus(status: Boolean): String {
        val key = buildKey("quickop_dp_", status)
        return displays.get(key) ?: key
    }

    /**
     * status must be a Boolean or the cast throws; dpId 1 and true give {"1":true}.
     */
    override fun getCommands(status: Any) = JSONObject().run {
        put(dpId, status as Boolean)
        toString()
    }
}
