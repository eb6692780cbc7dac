/*
 * Toggles the enabled flag shared with a SchemaDpParser and sends its new value to every switch
 * id, ignoring the requested value.
 */
package dp.switches

import app.device.dp.SchemaDpParser
import java.util.LinkedHashMap
import org.json.JSONObject

class InvertSwitch(
    private val deviceDpParser: SchemaDpParser,
    dpMap: LinkedHashMap<String, Any?>,
) : BaseSwitch(dpMap, -2) {

    /**
     * Inverts the status
     *
     * @param obj is ignore
     */
    override fun getCommands(obj: Any): String {
        // Every call flips the flag again, so repeated calls alternate.
        deviceDpParser.enabled = !deviceDpParser.enabled
        return JSONObject().apply {
            getSwitchDpIds().forEach { put(it, deviceDpParser.enabled) }
        }.toString()
    }
}
