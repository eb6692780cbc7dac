/*
 * Turns a single-argument function type into a switch: each instance holds one target and an
 * integer kind, and invoke casts the target and the argument to the types that kind expects before
 * calling the matching routine. The kind is fixed at construction, so one instance always takes
 * the same branch. A target or argument of the wrong type fails with ClassCastException at its
 * cast. Descriptor-building branches fill a ClassSerialDescriptorBuilder in place and return Unit,
 * while kinds 8 and 10 return a string for an element index.
 */
package androidx.camera.core.impl.utils

import android.content.Context

import androidx.camera.core.CameraX
import androidx.camera.lifecycle.LifecycleCameraProvider
import androidx.camera.lifecycle.LifecycleCameraProviderImpl

import com.google.firebase.datastorage.JavaDataStorage

import dev.steenbakker.mobile_scanner.MobileScanner

import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection

import kotlinx.coroutines.sync.MutexImpl
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.BuiltinSerializersKt
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialDescriptorsKt
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.TripleSerializer

/** Single-argument callback that forwards to one of several targets, selected by [kind]. */
class DispatchingFunction(
    val target: Any?,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * Builds a kind-6 instance with the mutex as target, so invoke sends a Throwable argument down
     * the branch that calls d(null) on that mutex.
     */
    constructor(value: MutexImpl, owner: MutexImpl.CancellableContinuationWithOwner)
        : this(value, 6)

    /**
     * Any kind outside 0 to 10, negative values included, falls through to the else branch, which
     * treats the target as a TripleSerializer.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> MappingRedirectableLiveData.c(target as MappingRedirectableLiveData<*>, arg)
            1 -> LifecycleCameraProvider.Companion.a(target as LifecycleCameraProviderImpl, arg as Void?)
            2 -> LifecycleCameraProviderImpl.b(target as CameraX, arg as Void?)
            3 -> JavaDataStorage.a(target as JavaDataStorage, arg as Context)
            // The rotation is applied only when the scanner's n is non-null; otherwise it is
            // dropped and Unit is still returned.
            4 -> {
                val scanner = target as MobileScanner
                val rotation = arg as Int
                scanner.n?.setTargetRotation(rotation)
                Unit
            }
            5 -> TypeReference.a(target as TypeReference, arg as KTypeProjection)
            6 -> {
                val mutex = target as MutexImpl
                val e = arg as Throwable
                mutex.d(null)
                Unit
            }
            // Declares two elements, a string "type" and a contextual "value" whose serial name
            // holds the simple name of polymorphic.a; for a class named Shape that name is
            // "kotlinx.serialization.Polymorphic<Shape>".
            7 -> {
                val polymorphic = target as PolymorphicSerializer<*>
                val builder = arg as ClassSerialDescriptorBuilder
                BuiltinSerializersKt.b(String.Companion)
                ClassSerialDescriptorBuilder.a(builder, "type", StringSerializer.b)
                ClassSerialDescriptorBuilder.a(
                    builder,
                    "value",
                    SerialDescriptorsKt.d(
                        "kotlinx.serialization.Polymorphic<" + polymorphic.a.simpleName + ">",
                        SerialKind.CONTEXTUAL,
                        emptyArray<SerialDescriptor>()
                    )
                )
                // Assigns polymorphic.b to builder.b after both elements are added, replacing
                // whatever the builder held there.
                val list = polymorphic.b
                builder.b = list
                Unit
            }
            // Renders element index as the f entry, a colon and a space, then h() of the g entry
            // at the same index; an out-of-range index throws from get.
            8 -> {
                val descriptor = target as SerialDescriptorImpl
                val index = arg as Int
                "${descriptor.f.get(index)}: ${descriptor.g.get(index).h()}"
            }
            9 -> {
                val objectSerializer = target as ObjectSerializer<*>
                val builder = arg as ClassSerialDescriptorBuilder
                val list = objectSerializer.b
                builder.b = list
                Unit
            }
            // Same "name: value" layout as kind 8, taken from e and d(index) of a plugin-generated
            // descriptor; an out-of-range index throws.
            10 -> {
                val pluginDescriptor = target as PluginGeneratedSerialDescriptor
                val index = arg as Int
                "${pluginDescriptor.e[index]}: ${pluginDescriptor.d(index).h()}"
            }
            else -> {
                // Adds first, second and third in that order, so they take element indices 0, 1
                // and 2, with descriptors from a_5, b and c.
                val triple = target as TripleSerializer<*, *, *>
                val builder = arg as ClassSerialDescriptorBuilder
                val descriptor = triple.a_5.descriptor
                ClassSerialDescriptorBuilder.a(builder, "first", descriptor)
                ClassSerialDescriptorBuilder.a(builder, "second", triple.b.descriptor)
                ClassSerialDescriptorBuilder.a(builder, "third", triple.c.descriptor)
                Unit
            }
        }
    }
}
