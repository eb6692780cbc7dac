/*
 * Turns a product's schema and its current data-point values into typed parser objects and picks
 * the power switch. refreshDps first works out the switch from the shortcut's switch ids, then
 * rebuilds three lists: every schema entry, the shortcut's display entries and its quick-operation
 * entries. Each parser is chosen by matching the schema type against the runtime class of the
 * value. The getters hand out read-only views over those same lists, so callers see each later
 * refresh without fetching again.
 */
package app.device.dp

import com.alibaba.fastjson.JSON
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IDeviceDpParser
import com.calverex.smart.dp.parser.api.IDpParser
import com.calverex.smart.dp.parser.api.ISwitch
import com.calverex.smart.dp.parser.bean.SchemaExt
import com.calverex.smart.sdk.bean.ProductBean
import com.calverex.smart.sdk.bean.ProductStandardConfig
import dp.parser.BoolDpParser
import dp.parser.DefaultDpParser
import dp.parser.EnumDpParser
import dp.parser.LightDpParser
import dp.parser.NumDpParser
import dp.parser.StringDpParser
import dp.switches.BaseSwitch
import dp.switches.InvertSwitch
import dp.switches.LinkedSwitch
import java.util.Collections
import java.util.Locale

/**
 * Holds the results of the last successful refreshDps call. The lists are created on first access
 * and are cleared and refilled in place, never replaced.
 */
class SchemaDpParser : IDeviceDpParser {
    var enabled: Boolean = false
    val allDps: Lazy<ArrayList<IDpParser<*>>> = lazy { ArrayList() }

    val displayDps: Lazy<ArrayList<IDpParser<*>>> = lazy { ArrayList() }

    val operableDps: Lazy<ArrayList<IDpParser<*>>> = lazy { ArrayList() }

    /**
     * Exposed as a plain field for Java callers. It is reassigned on every refresh that gets past
     * the null checks, and is null when none of the switch ids has a value in dps.
     */
    @JvmField
    var switchDp: BaseSwitch? = null

    fun refreshDps(
        productBean: ProductBean?,
        dps: Map<String, Any>,
        displayMsgs: Map<String, String>?,
        productStandardConfig: ProductStandardConfig?
    ) {
        // A missing product, shortcut or schema info returns before anything is touched, so the
        // lists and switchDp keep whatever the previous refresh left.
        if (productBean == null) return
        val shortcut = productBean.shortcut ?: return
        val schemaInfo = productBean.schemaInfo ?: return

        // Parse SchemaExt map
        val schemaExtList = JSON.parseArray(schemaInfo.schemaExt, SchemaExt::class.java)
        // Keys are the ext ids as strings, so they line up with the string dp ids used in
        // schemaMap and dps.
        val schemaExtMap = schemaExtList?.associateBy { it.id.toString() }

        val schemaMap: Map<String, SchemaBean> = schemaInfo.schemaMap

        // Compute switch DP ids from shortcut
        val switchDpIds: List<String> = when {
            // A non-empty switchDps list wins over the single switchDp. A single id counts only
            // when it is positive. For example, switchDps null and switchDp 1 give ["1"], while
            // switchDp 0 gives no switch.
            !shortcut.switchDps.isNullOrEmpty() ->
                shortcut.switchDps.map { it.toString() }
            shortcut.switchDp > 0 ->
                listOf(shortcut.switchDp.toString())
            else -> emptyList()
        }

        // Build filtered maps for switch
        val switchDpsMap = dps.filterKeys { it in switchDpIds }
        // Only ids that currently have a value in dps count, so a schema-declared switch with no
        // reported value yields no switch object.
        val switchSchemaMap = schemaMap.filterKeys { it in switchDpIds }
        // One writable ("wr") switch schema is enough to choose InvertSwitch, which also receives
        // this parser. Otherwise a LinkedSwitch is built over the same value map.
        val isWriteMode = switchSchemaMap.values.any { it.mode == "wr" }

        switchDp = if (switchDpsMap.isNotEmpty()) {
            if (isWriteMode) {
                InvertSwitch(this, switchDpsMap)
            } else {
                LinkedSwitch(switchDpsMap, -1)
            }
        } else null

        // Merge displayMsgs
        val mergedDisplayMsgs = HashMap(displayMsgs ?: emptyMap()).apply {
            // putAll runs after the copy, so shortcut messages override caller messages on equal
            // keys. For example, caller {"1":"Power"} plus shortcut {"1":"Main"} gives "Main".
            putAll(shortcut.displayMsgs ?: HashMap())
        }

        // Build all DPs from schemaMap
        allDps.value.clear()
        // Every schema entry produces exactly one parser, including entries with no current value.
        // Their dp is null, which fails every type check below and falls to the default parser.
        schemaInfo.schemaMap?.let {
            allDps.value.addAll(it.map { (key, schemaBean) ->
                val dp = dps[key]
                val funSchema = productStandardConfig?.findFunctionSchema(key)
                // The default parser is built before the try, so it can be returned from the catch
                // and from the trailing elvis.
                val ext = schemaExtMap?.get(key)
                val default = DefaultDpParser(
                    key,
                    dp,
                    schemaBean,
                    funSchema,
                    ext,
                    mergedDisplayMsgs
                )
                // Falls back to the generic parser when no typed parser applies
                try {
                    val unBlankId =
                        "$preNameInc${schemaBean.code}".lowercase(Locale.ROOT)
                    // The name is resolved in order: a message under the dp id, then one under the
                    // prefixed code, then the schema's own name. Empty strings count as missing.
                    var displayName = mergedDisplayMsgs[key]
                    if (displayName == null || displayName.isEmpty()) {
                        displayName = mergedDisplayMsgs[unBlankId]
                    }
                    if (displayName == null || displayName.isEmpty()) {
                        displayName = schemaBean.name
                    }
                    val inputType = ext?.inputType ?: "plain"
                    // Each typed parser applies only when the runtime value class fits the schema
                    // type: String for enum and string, Int for value, Boolean for bool. A Long or
                    // Double value under "value" therefore gets the default parser.
                    when (schemaBean.schemaType) {
                        "enum" -> {
                            if (dp is String) {
                                EnumDpParser(
                                    key,
                                    dp,
                                    displayName,
                                    inputType,
                                    schemaBean,
                                    funSchema,
                                    mergedDisplayMsgs
                                )
                            } else default
                        }
                        "value" -> {
                            if (dp is Int) {
                                NumDpParser(
                                    key,
                                    dp,
                                    displayName,
                                    inputType,
                                    schemaBean,
                                    funSchema,
                                    mergedDisplayMsgs
                                )
                            } else default
                        }
                        "string" -> {
                            if (dp is String) {
                                // The standard function code takes precedence over the raw schema
                                // code when deciding whether the string is colour data.
                                val code = funSchema?.standardCode ?: schemaBean.code
                                if (code == "colour_data" || code == "colour_data_v2") {
                                    // A colour string with no matching function schema makes this
                                    // let yield null. The elvis after the try then substitutes the
                                    // default parser.
                                    funSchema?.let {
                                        LightDpParser(
                                            key,
                                            dp,
                                            displayName,
                                            inputType,
                                            schemaBean,
                                            it,
                                            code == "colour_data_v2"
                                        )
                                    }
                                } else {
                                    StringDpParser(
                                        key,
                                        dp,
                                        displayName,
                                        inputType,
                                        schemaBean,
                                        funSchema
                                    )
                                }
                            } else default
                        }
                        "bool" -> {
                            if (dp is Boolean) {
                                BoolDpParser(
                                    key,
                                    dp,
                                    displayName,
                                    inputType,
                                    schemaBean,
                                    funSchema,
                                    mergedDisplayMsgs
                                )
                            } else default
                        }
                        else -> default
                    }
                } catch (exception: Exception) {
                    // Any exception while building a typed parser is logged, and that entry falls
                    // back to the default parser, so one bad schema entry does not stop the rest
                    // of the list.
                    L.e(TAG, exception.message)
                    exception.printStackTrace()
                    default
                } ?: default
            })
        }

        displayDps.value.clear()
        // The display and quick-operation lists use the shortcut's own messages as displayMsgs and
        // the caller's messages as dpNames, not the merged map used above.
        displayDps.value.addAll(
            buildDpItems(schemaInfo.schemaMap, schemaExtMap, dps, shortcut.displayMsgs ?: HashMap(), shortcut.displayDps, displayMsgs, productStandardConfig)
        )

        operableDps.value.clear()
        operableDps.value.addAll(
            buildDpItems(schemaInfo.schemaMap, schemaExtMap, dps, shortcut.displayMsgs ?: HashMap(), shortcut.quickOpDps, displayMsgs, productStandardConfig)
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun getAllDp(): List<IDpParser<Any>> {
        // Each call returns a read-only view of the live list, not a copy. The cast only widens
        // the element type, and calling this also forces the lazy list into existence.
        return Collections.unmodifiableList(allDps.value) as List<IDpParser<Any>>
    }

    @Suppress("UNCHECKED_CAST")
    override fun getDisplayDp(): List<IDpParser<Any>> {
        return Collections.unmodifiableList(displayDps.value) as List<IDpParser<Any>>
    }

    @Suppress("UNCHECKED_CAST")
    override fun getOperableDp(): List<IDpParser<Any>> {
        return Collections.unmodifiableList(operableDps.value) as List<IDpParser<Any>>
    }

    /**
     * Returns null until a refresh finds a switch value, and again after a refresh that finds
     * none.
     */
    override fun getSwitchDp(): ISwitch? {
        return switchDp
    }

    companion object {
        private const val TAG = "SimpleDp"
        /**
         * Prefix for the fallback display-name key built from a schema code.
         */
        private const val preNameInc = "quickop_dp_"

        @JvmStatic
        fun ProductStandardConfig.findFunctionSchema(dpId: String): ProductStandardConfig.FunctionSchemaBean? {
            return try {
                functionSchemaList?.firstOrNull { schemaBean ->
                    schemaBean.relationDpIdMaps?.containsValue(dpId.toInt()) == true
                }
            } catch (exception: Exception) {
                null
            }
        }

        @JvmStatic
        fun buildDpItems(
            schemaMap: Map<String, SchemaBean>,
            schemaExtMap: Map<String, SchemaExt>?,
            dps: Map<String, Any?>,
            displayMsgs: HashMap<String, String>,
            dpIdList: List<String>?,
            dpNames: Map<String, String>?,
            productStandardConfig: ProductStandardConfig?
        ): List<IDpParser<*>> {
            if (dpIdList.isNullOrEmpty()) {
                return emptyList()
            }
            return dpIdList.mapNotNull { dpId ->
                val thingDataTypeInfo = schemaMap[dpId] ?: return@mapNotNull null
                val dpValue = dps[dpId] ?: return@mapNotNull null
                val unBlankId = "$preNameInc${thingDataTypeInfo.code}".lowercase(Locale.ROOT)

                // The name is resolved in order: caller-supplied name by dp id, then a shortcut
                // message under the prefixed code. The last resort is the prefixed key itself, not
                // the schema name.
                var displayName = dpNames?.get(dpId)
                if (displayName.isNullOrEmpty()) {
                    displayName = displayMsgs[unBlankId]
                }
                if (displayName.isNullOrEmpty()) {
                    displayName = unBlankId
                }

                val ext = schemaExtMap?.get(dpId)
                val inputType = ext?.inputType ?: "plain"
                val funSchema = productStandardConfig?.findFunctionSchema(dpId)

                try {
                    when (thingDataTypeInfo.schemaType) {
                        "enum" -> {
                            if (dpValue is String) {
                                return@mapNotNull EnumDpParser(
                                    dpId, dpValue, displayName, inputType, thingDataTypeInfo, funSchema, displayMsgs
                                )
                            }
                            return@mapNotNull null
                        }
                        "value" -> {
                            if (dpValue is Int) {
                                return@mapNotNull NumDpParser(
                                    dpId, dpValue, displayName, inputType, thingDataTypeInfo, funSchema, displayMsgs
                                )
                            }
                            return@mapNotNull null
                        }
                        "string" -> {
                            if (dpValue is String) {
                                val standardCode = funSchema?.standardCode ?: thingDataTypeInfo.code
                                // Colour data goes to the light parser and requires a function
                                // schema. If it throws, the catch below drops this id.
                                if (standardCode == "colour_data" || standardCode == "colour_data_v2") {
                                    return@mapNotNull LightDpParser(
                                        dpId, dpValue, displayName, inputType, thingDataTypeInfo, funSchema!!, standardCode == "colour_data_v2"
                                    )
                                }
                                return@mapNotNull StringDpParser(
                                    dpId, dpValue, displayName, inputType, thingDataTypeInfo, funSchema
                                )
                            }
                            return@mapNotNull null
                        }
                        "bool" -> {
                            if (dpValue is Boolean) {
                                return@mapNotNull BoolDpParser(
                                    dpId, dpValue, displayName, inputType, thingDataTypeInfo, funSchema, displayMsgs
                                )
                            }
                            return@mapNotNull null
                        }
                        else -> null
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    null
                }
            }
        }
    }
}
