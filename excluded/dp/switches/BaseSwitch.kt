/*
 * Holds a group of boolean switch data points. The constructor snapshots their ids in map order
 * and marks the group on when any value is true. Commands write one boolean to every id.
 */
package dp.switches

import com.calverex.smart.dp.parser.api.ISwitch
import java.util.Collections
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject

abstract class BaseSwitch constructor(
    private val dpMap: LinkedHashMap<String, Any?>,
    private val switchType: Int,
) : ISwitch {

    private val switchDpIds: List<String>
    /**
     * Declared above the init block, so its false default is assigned first and a true set by the
     * init block is not overwritten.
     */
    private var switchOn: Boolean = false

    /**
     * Example: values {1:true, 2:false} give 1, while all-false or non-Boolean values give 2.
     */
    override fun getSwitchStatus() = if (switchOn) 1 else 2

    /**
     * 获取可用的switchDpId列表
     *
     * @return 包含所有可用的switchDpId的列表
     */
    override fun getSwitchDpIds() = switchDpIds

    override fun getSwitchType() = switchType

    override fun getValue(dpId: String) = dpMap[dpId] as? Boolean ?: false

    /**
     * 开关操作指令  obj为Boolean类型；
     * 单开关返回：{"dpId":obj}；
     * 三联开关等联动开关返回：{"dpId1":obj,...,"dpId3":obj}
     *
     * @param obj 要设置的值，应该是 Boolean 类型
     * @return JSON 字符串
     */
    @Throws(JSONException::class)
    override fun getCommands(obj: Any) =
        (obj as? Boolean)?.let {
            JSONObject().apply {
                dpMap.keys.forEach { put(it, obj) }
            }.toString()
        } ?: ""

    init {
        switchDpIds = Collections.unmodifiableList(dpMap.keys.toList())
        dpMap.forEach {
            (it.value as? Boolean)?.takeIf { value -> value }?.let { value -> switchOn = value }
        }
    }
}
