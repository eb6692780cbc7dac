/*
 * Gives the Flutter layer account operations under the module name "account", with onCall routing
 * each method name to a private handler. The handlers cover the login flag, a JSON copy of the
 * stored profile, logout, account removal and saving a profile sent from Flutter. logout and
 * removeUser bind their Rx streams to the Activity kept by onAttach, so they need onAttach to have
 * run; onDestroy drops that reference. Failures on the profile and Rx paths are reported with code
 * "600", and logout and removal completion tear down the shared HomeModel.
 */
package com.renlaro.android.hholove.bridge;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.commonbase.util.TransformUtils;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.model.HomeModel;
import com.renlaro.android.hholove.impl.model.UserProfileExtras;
import com.renlaro.android.hholove.impl.model.UserProfileModel;
import com.renlaro.android.hholove.impl.repository.UserProfileCacheHelper;
import com.renlaro.android.hholove.impl.request.HttpUserModel;
import com.rxjava.rxlife.RxLife;
import com.calverex.smart.home.sdk.ThingHomeSdk;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息桥接类<br/>
 * 提供账号相关能力给Flutter层
 *
 */
@Keep
public class AccountApi extends IHybridPlugin {

    /**
     * 由{@link io.flutter.embedding.android.FlutterFragmentActivity}传递进来的Activity对象
     */
    private FragmentActivity flutterActivity;

    /**
     * Success callback for logout: the emitted profile is not read, and Flutter gets a null
     * payload.
     */
    static void deliverUserProfile(IHybridResult result, IUserProfileModel it) {
        result.success(null);
    }

    /**
     * Reports a failed logout with code "600" and the throwable's message, which may itself be
     * null.
     */
    static void deliverUserProfileError(IHybridResult result, Throwable it) {
        result.error("600", it.getMessage());
    }

    /**
     * Runs only when logout completes, not on error, and destroys the HomeModel held by HomeApi;
     * the cast throws ClassCastException if HomeApi returns another type.
     */
    static void onActionCompleted() {
        HomeModel homeModel = (HomeModel) HomeApi.getInstance().getHomeModel();
        homeModel.destroy();
    }

    /**
     * Success callback for account removal: the emitted Boolean is not inspected, and Flutter gets
     * a null payload.
     */
    static void deliverBooleanResult(IHybridResult result, Boolean it) {
        result.success(null);
    }

    /**
     * Reports a failed removal with code "600" and the throwable's message.
     */
    static void deliverBooleanError(IHybridResult result, Throwable it) {
        result.error("600", it.getMessage());
    }

    /**
     * Removal counterpart of onActionCompleted, with the same HomeModel teardown on completion.
     */
    static void onActionFinished() {
        HomeModel homeModel = (HomeModel) HomeApi.getInstance().getHomeModel();
        homeModel.destroy();
    }

    /**
     * 获取用户信息接口
     */
    @Keep
    private void getUserProfile(final IHybridResult result) {
        // Without a login the call fails early with "no login", so the fields below are read only
        // for a logged-in user.
        boolean isLogin = LoginApi.getInstance().isLoggedIn();
        if (!isLogin) {
            result.error("600", "no login");
            return;
        }
        // Cast to the concrete UserProfileModel so the httpUserModel field and the extras view can
        // be read.
        UserProfileModel userProfileModel = (UserProfileModel) LoginApi.getInstance().getUserProfile();
        // extras stays null when there is no profile, and nickName then falls back to an empty
        // string.
        UserProfileExtras extras = null;
        if (userProfileModel != null) {
            extras = userProfileModel;
        }
        JSONObject jsonObject = new JSONObject();
        // Any exception while reading the profile, its HTTP model or the home SDK user is caught
        // and sent as error "600" instead of a success.
        try {
            String uid = userProfileModel.getUid();
            HttpUserModel httpUserModel = userProfileModel.httpUserModel;
            jsonObject.put("userId", uid);
            jsonObject.put("token", httpUserModel.token);
            jsonObject.put("countryCode", userProfileModel.getZone());
            jsonObject.put("nick", userProfileModel.getDisplayName());
            jsonObject.put("nickName", extras != null ? extras.getNickName() : "");
            jsonObject.put("mobile", httpUserModel.mobile);
            // JSONObject.put with a null value removes the key, so the result carries no avatar
            // entry.
            jsonObject.put("avatar", null);
            jsonObject.put("userCode", httpUserModel.userCode);
            jsonObject.put("mobile", httpUserModel.mobile);
            jsonObject.put("isLogin", LoginApi.getInstance().isLoggedIn());
            // This id comes from the home SDK's current user, separate from the login profile's
            // uid above.
            jsonObject.put("tuyaId", ThingHomeSdk.getUserInstance().getUser().getUid());
            result.success(jsonObject);
        } catch (Exception e) {
            result.error("600", e.getMessage());
            return;
        }
    }

    /**
     * 查询登录状态
     */
    private void isLogin(IHybridResult result) {
        // Answers with {"isLogin": flag}; a JSONException is wrapped in an unchecked exception
        // instead of going to Flutter.
        JSONObject jsonObject = new JSONObject();
        try {
            boolean isLogin = LoginApi.getInstance().isLoggedIn();
            jsonObject.put("isLogin", isLogin);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        result.success(jsonObject);
    }

    /**
     * 退出登录接口
     */
    private void logout(final IHybridResult result) {
        // The raw Observable type is why the subscribe callbacks cast their arguments; the stream
        // first passes through the shared TransformUtils transformer.
        Observable observable = LoginApi.getInstance().logout().compose(TransformUtils.observableTransformer());
        // RxLife.to ties the subscription to flutterActivity, so this needs onAttach first; the
        // four callbacks are next, error, complete and a no-op on subscribe.
        RxLife.to(flutterActivity).apply(observable).subscribe(
                model -> deliverUserProfile(result, (IUserProfileModel) model),
                e -> deliverUserProfileError(result, (Throwable) e),
                AccountApi::onActionCompleted,
                Functions.emptyConsumer());
    }

    /**
     * 注销账号接口
     */
    private void removeUser(final IHybridResult result) {
        // Same pattern as logout: the removal stream is transformed, bound to the Activity's
        // lifecycle, and completion destroys the HomeModel.
        Observable observable = LoginApi.getInstance().removeUser().compose(TransformUtils.observableTransformer());
        RxLife.to(flutterActivity).apply(observable).subscribe(
                removed -> deliverBooleanResult(result, (Boolean) removed),
                e -> deliverBooleanError(result, (Throwable) e),
                AccountApi::onActionFinished,
                Functions.emptyConsumer());
    }

    /**
     *
     * 更新用户信息
     */
    private void updateUserInfo(JSONObject jsonObject, IHybridResult result) {
        // Rebuilds an HttpUserModel from the Flutter arguments; optString returns "" for an absent
        // key, so a missing or non-numeric userId or countryCode makes parseLong or parseInt throw
        // NumberFormatException.
        HttpUserModel http = new HttpUserModel();
        http.userId = Long.parseLong(jsonObject.optString("userId"));
        http.token = jsonObject.optString("token");
        http.zone = Integer.parseInt(jsonObject.optString("countryCode"));
        http.nick = jsonObject.optString("nick");
        http.mobile = jsonObject.optString("mobile");
        // accountId takes nick when it is non-empty and mobile otherwise; e.g. nick "" and mobile
        // "100" give accountId "100".
        http.accountId = (!TextUtils.isEmpty(http.nick) ? http.nick : http.mobile);
        http.nickName = jsonObject.optString("nickName");
        // nickname (lower-case n) copies accountId, while nickName above keeps the raw argument.
        http.nickname = http.accountId;
        http.userCode = jsonObject.optString("userCode");
        http.outerPassword = jsonObject.optString("outerPassword");
        // The model is passed through normalizeUser before saveLoginUser stores it, and Flutter is
        // answered only after the save returns.
        UserProfileCacheHelper.saveLoginUser(UserProfileCacheHelper.normalizeUser(http));
        result.success(null);
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "account";
    }

    @Override
    public void onAttach(FlutterFragmentActivity flutterFragmentActivity) {
        // super runs first, then the Activity is kept for the RxLife bindings in logout and
        // removeUser.
        super.onAttach(flutterFragmentActivity);
        flutterActivity = flutterFragmentActivity;
    }

    @Override
    public void onCall(final BridgeMethodCall call, final IHybridResult result) {
        // Method names are matched exactly, and only the updateUserInfo branch reads
        // call.arguments.
        switch (call.methodName) {
            case "isLogin":
                isLogin(result);
                break;
            case "getUserProfile":
                getUserProfile(result);
                break;
            case "logout":
                logout(result);
                break;
            case "removeUser":
                removeUser(result);
                break;
            case "updateUserInfo":
                updateUserInfo(call.arguments, result);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Activity reference after the base cleanup.
        flutterActivity = null;
    }
}
