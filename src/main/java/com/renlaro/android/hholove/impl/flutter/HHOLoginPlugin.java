/*
 * Connects a Flutter method channel to the app's login API, with messages encoded as JSON. Each
 * incoming method name is matched case-insensitively. Registering and unregistering WeChat are
 * answered at once, while the two login calls are answered later, when the login observable emits
 * or fails.
 */
package com.renlaro.android.hholove.impl.flutter;

import androidx.annotation.NonNull;

import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.commonbase.util.TransformUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class HHOLoginPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
   public MethodChannel channel;

   @Override
   public final void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
      // The channel name and JSON codec must match the Dart side; with this codec, arguments
      // arrive as a JSONObject.
      this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.flutter.hho.HHOFlutterLogin", JSONMethodCodec.INSTANCE, null);
      this.channel.setMethodCallHandler(this);
   }

   @Override
   public final void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
      // The handler is cleared before the channel is dropped, so no further calls reach this
      // plugin.
      this.channel.setMethodCallHandler(null);
      this.channel = null;
   }

   @Override
   public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
      String method = call.method;
      if (method.equalsIgnoreCase("login.wechat")) {
         // The Dart call is answered only later, from the subscription, once the login observable
         // emits or fails.
         LoginApi.getInstance().loginWithWechat().compose(TransformUtils.observableTransformer()).subscribe(new com.baseflow.geolocator.MethodResultConsumer(result, 6), new com.baseflow.geolocator.MethodResultConsumer(result, 7));
      } else if (method.equalsIgnoreCase("login.registerWechatApp")) {
         LoginApi.getInstance().registerWechat();
         result.success(null);
      } else if (method.equalsIgnoreCase("login.unRegisterWechatApp")) {
         LoginApi.getInstance().unregisterWechat();
         result.success(null);
      } else if (method.equalsIgnoreCase("login.onLoginSuccess")) {
         // Arguments must be a JSON object; a countryCode that is missing, non-numeric or not
         // positive is rejected with error code -6 before notifyLogin is called.
         JSONObject cfg = (JSONObject)call.arguments;
         final int code = cfg.optInt("countryCode", 0);
         if (code <= 0) {
            result.error("-6", "countryCode is required", null);
            return;
         }

         final UserProfileModelImpl model = new UserProfileModelImpl();
         // The whole argument object is handed to the profile model.
         model.json = cfg;
         // On success the original arguments are sent back to Dart unchanged.
         LoginApi.getInstance().notifyLogin(model).compose(TransformUtils.observableTransformer()).subscribe(profile -> result.success(call.arguments), new com.baseflow.geolocator.MethodResultConsumer(result, 8));
      } else {
         // Unknown method names report notImplemented to Dart.
         result.notImplemented();
      }

   }
}
