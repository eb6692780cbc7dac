package androidx.camera.core.impl.utils;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): LiveData that takes each value of the source it is redirected to through a mapping.
 */
public class MappingRedirectableLiveData<T> extends MutableLiveData<T> {
    private final Function<Object, T> mapping;

    public MappingRedirectableLiveData(Function<Object, T> mapping) {
        this.mapping = mapping;
    }

    /** The source's observer: the mapped value becomes this LiveData's value. */
    public static void c(MappingRedirectableLiveData<?> liveData, Object value) {
        setMapped(liveData, value);
    }

    private static <T> void setMapped(MappingRedirectableLiveData<T> liveData, Object value) {
        liveData.setValue(liveData.mapping.apply(value));
    }
}
