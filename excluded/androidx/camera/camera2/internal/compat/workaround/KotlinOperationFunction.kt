/*
 * Acts as one two-argument function object whose behaviour is fixed at construction by an integer
 * kind, so a single class can stand in for several lambdas. Each call casts its untyped arguments
 * to what the chosen branch expects and forwards them to coroutine-context, camera or
 * serialization helpers. A wrong argument type fails with ClassCastException.
 */
package androidx.camera.camera2.internal.compat.workaround

import androidx.camera.core.impl.Quirks

import java.util.ArrayList

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType

import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializersKt
import kotlinx.serialization.builtins.BuiltinSerializersKt
import kotlinx.serialization.modules.SerializersModuleKt

// Two-argument function whose body is selected by `kind`.
class KotlinOperationFunction : Any, (Any?, Any?) -> Any? {
    constructor(kind: Int) {
        this.kind = kind
    }

    @JvmField
    val kind: Int

    // ---- Dispatch methods ----

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        // Any kind outside 0 to 7, negatives included, takes the last branch.
        when (kind) {
            0 -> return EncoderProfilesProviderFallback.a(first as String?, second as Quirks?)
            1 -> return CombinedContext.c(first as String?, second as CoroutineContext.Element?)
            2 -> return CoroutineContext.DefaultImpls.a(first as CoroutineContext?, second as CoroutineContext.Element?)
            3 -> {
                // A null flag throws at this cast. The result stays true once any element was
                // copyable, e.g. false with a copyable element gives true.
                val hasCopyable = first as Boolean
                val element = second as CoroutineContext.Element?
                return hasCopyable || element is CopyableThreadContextElement<*>
            }
            4 -> {
                val context = first as CoroutineContext
                val element = second as CoroutineContext.Element
                return if (element is CopyableThreadContextElement<*>) {
                    context.plus(element.j())
                } else {
                    context.plus(element)
                }
            }
            5 -> return first == second
            6 -> {
                // Returns count plus one whatever the element is, e.g. 2 becomes 3.
                val count = first as Int
                val element = second as CoroutineContext.Element?
                return count + 1
            }
            7 -> {
                val kClass = first as KClass<*>
                val types = second as List<KType>
                // The !! throws NullPointerException if this lookup returns null. Kind 7 and the
                // last branch differ only in the index passed to a_2 and in the final wrapping.
                val serializers: ArrayList<*>? = SerializersKt.c(SerializersModuleKt.a, types, true)
                return SerializersKt.a(kClass, serializers!!, kotlinx.serialization.a_2(types, 0))
            }
            else -> {
                val kClass = first as KClass<*>
                val types = second as List<KType>
                val serializers: ArrayList<*>? = SerializersKt.c(SerializersModuleKt.a, types, true)
                val serializer: KSerializer<*>? = SerializersKt.a(kClass, serializers!!, kotlinx.serialization.a_2(types, 1))
                // A null serializer is returned as null rather than wrapped.
                return if (serializer != null) BuiltinSerializersKt.a(serializer) else null
            }
        }
    }
}
