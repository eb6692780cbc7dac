// Stand-in for the Flutter engine (not served): Flutter's navigation channel, on which the platform
// tells the Dart side's router which route to show.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class NavigationChannel {
    private final MethodChannel channel;

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, "flutter/navigation", JSONMethodCodec.INSTANCE);
    }

    public void pushRouteInformation(String route) {
        Map<String, Object> message = new HashMap<>();
        message.put("location", route);
        channel.invokeMethod("pushRouteInformation", message);
    }
}
