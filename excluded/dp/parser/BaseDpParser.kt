/*
 * Holds the fields every data-point parser shares and answers the show-type and icon-font queries,
 * so subclasses only pass their type string and supply display and command logic.
 */
package dp.parser

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IDpParser
import com.calverex.smart.sdk.bean.ProductStandardConfig

abstract class BaseDpParser<T>(
    override val dpId: String,
    override val value: T,
    override val displayTitle: String,
    override val type: String,
    protected val showType: String,
    override val schema: SchemaBean,
    override val standardSchema: ProductStandardConfig.FunctionSchemaBean?) : IDpParser<T> {

    override fun getDpShowType() = showType

    override fun getIconFont(): String? = schema.iconname
}
