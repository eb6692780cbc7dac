/*
 * Builds command JSON for a string data point. With no strategy template it sends a single
 * dpId-to-text pair; otherwise it fills the standard schema's strategy template with the text and
 * remaps the template's keys to other data point ids.
 */
package dp.parser

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IStringDp
import com.calverex.smart.sdk.bean.ProductStandardConfig.FunctionSchemaBean
import org.json.JSONObject

class StringDpParser(
    dpId: String, current: String, name: String, showType: String, schema: SchemaBean,
    private val standardSchema: FunctionSchemaBean?,
) : BaseDpParser<String>(dpId, current, name, "string", showType, schema, standardSchema),
    IStringDp {

    override fun getCommands(obj: Any): String {
        // Any obj that is not a String fails this cast with a ClassCastException.
        val sb = (obj as String)
        val strategyValue = standardSchema?.strategyValue
        return if (!strategyValue.isNullOrEmpty()) {
            val newObject = JSONObject()
            // Every "$" in the strategy template is replaced by the JSON-escaped string before
            // parsing, so quotes or braces in the value stay inside the string literal.
            val obj1 = JSONObject(strategyValue.replace("$", JSONObject.quote(sb).let { it.substring(1, it.length - 1) }))
            // Each template key is copied to the data point id that its entry maps to. Entries
            // with a null target, or a key absent from the filled template, are dropped. For
            // example, template {"text":"$"}, map text→7 and value hi give {"7":"hi"}.
            for ((key, value) in standardSchema!!.relationDpIdMaps) {
                val get = obj1.opt(key)
                if (value != null && get != null) {
                    newObject.putOpt(value.toString(), get)
                }
            }
            newObject.toString()
        } else JSONObject().apply {
            put(getDpId(), sb)
        }.toString()
    }

    override fun getDisplayStatus() = ""

    override fun getDisplayStatusForQuickOp() = ""
}
