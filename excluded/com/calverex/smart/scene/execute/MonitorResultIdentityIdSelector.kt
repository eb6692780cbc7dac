/*
 * Selector returning each action result's identityId as a CharSequence, shaped like a joinToString
 * transform.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.scene.execute.model.ActionExecuteResult

private object MonitorResultIdentityIdSelector :
    Function1<ActionExecuteResult, CharSequence> {
    override fun invoke(it: ActionExecuteResult): CharSequence {
        return it.identityId
    }
}
