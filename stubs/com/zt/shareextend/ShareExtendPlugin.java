// Stand-in for the share_extend plugin's plugin class (the plugin's own code is not served): puts
// MethodCallHandlerImpl, with a Share on the application context, on the plugin's channel.
package com.zt.shareextend;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class ShareExtendPlugin implements FlutterPlugin {
    private static final String CHANNEL = "com.zt.shareextend/share_extend";
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        MethodCallHandlerImpl handler = new MethodCallHandlerImpl();
        handler.share = new Share(binding.getApplicationContext());
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(handler);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }
}
