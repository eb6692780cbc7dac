/*
 * Adapts one data point and its schema to IDpParser without interpreting the value. The accessors
 * hand back the constructor arguments, and the show type falls back to "plain" when no schema
 * extension or input type is set. Every display string and command string is empty.
 */
package dp.parser

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IDpParser
import com.calverex.smart.dp.parser.bean.NoValue
import com.calverex.smart.dp.parser.bean.SchemaExt
import com.calverex.smart.sdk.bean.ProductStandardConfig.FunctionSchemaBean
import java.util.HashMap

class DefaultDpParser(
    private val dpId: String,
    private val value: Any?,
    private val schemaBean: SchemaBean,
    private val standardSchema: FunctionSchemaBean?,
    private val schemaExt: SchemaExt?,
    displays: HashMap<String, String>,
) : IDpParser<Any> {

    override fun getDpId() = dpId

    /**
     * Callers receive a new NoValue object instead of null when no value was given.
     */
    override fun getValue() = value ?: NoValue()

    override fun getType(): String = schemaBean.schemaType

    override fun getSchema(): SchemaBean = schemaBean

    override fun getStandardSchema() = standardSchema

    override fun getDpShowType(): String = schemaExt?.inputType ?: "plain"

    override fun getDisplayTitle() = ""

    override fun getDisplayStatus() = ""

    override fun getDisplayStatusForQuickOp() = ""

    override fun getCommands(obj: Any) = ""

    override fun getIconFont(): String? = null
}
