package androidx.camera.lifecycle

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the provider of cameras bound to lifecycles. Its companion's a is the lambda that
 * hands on the provider once its initialisation is done.
 */
interface LifecycleCameraProvider {
    companion object {
        fun a(provider: LifecycleCameraProviderImpl, unused: Void?): LifecycleCameraProvider = provider
    }
}
