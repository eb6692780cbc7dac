/*
 * Builds the camera platform view for Flutter. Each create call casts the creation arguments to a
 * JSON object and passes them, with the Flutter view id, to a new ORealtimeVideoView.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.json.JSONObject;

public class NativeViewFactory extends PlatformViewFactory {

    @NonNull
    public BinaryMessenger messenger;

    public NativeViewFactory(MessageCodec<Object> createArgsCodec) {
        super(createArgsCodec);
    }

    @NonNull
    @Override
    public final PlatformView create(Context context, int viewId, @Nullable Object args) {

        // The constructor's codec has to decode creation arguments into a JSONObject, or this cast
        // fails.
        JSONObject jsonObject = (JSONObject) args;

        return new ORealtimeVideoView(context, viewId, jsonObject);
    }
}
