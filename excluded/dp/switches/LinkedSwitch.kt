/*
 * Adds no behaviour to BaseSwitch; callers supply the switch type code.
 */
package dp.switches

import java.util.LinkedHashMap

class LinkedSwitch constructor(
    dpMap: LinkedHashMap<String, Any?>,
    switchType: Int,
) : BaseSwitch(
    dpMap,
    switchType
)
