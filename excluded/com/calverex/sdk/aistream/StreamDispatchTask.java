/*
 * Packs a kind code, a target object and an argument into one Runnable, so many deferred calls
 * across the stream, audio, Bluetooth, device, hardware and home-cache code share a single task
 * type. run() switches on the kind, casts the target and the argument to the types that kind's
 * static handler expects, and calls it with the target first and the argument second. The casts
 * happen only when run() executes. A kind paired with objects of the wrong types is therefore not
 * caught at construction and fails later with a ClassCastException on whatever thread runs the
 * task.
 */
package com.calverex.sdk.aistream;

import com.calverex.sdk.aistream.audio.AudioTrackPlayer;
import com.calverex.sdk.bluetooth.BleResult;
import com.calverex.sdk.bluetooth.BleStringHandler;
import com.calverex.sdk.bluetooth.BleMessageHandler;
import com.calverex.sdk.bluetooth.BleEventDispatcher;
import com.calverex.sdk.bluetooth.BleControllerHandler;
import com.calverex.sdk.bluetooth.BleCallbackHandler;
import com.calverex.sdk.bluetooth.BleEvent;
import com.calverex.sdk.bluetooth.BleControllerProcessor;
import com.calverex.sdk.bluetooth.BleResultHandler;
import com.calverex.sdk.device.DeviceValueNotifier;
import com.calverex.sdk.device.LowPowerAwakeHandler;
import com.calverex.sdk.device.DeviceUpgradeHandler;
import com.calverex.sdk.hardware.HardwareListHandler;
import com.calverex.sdk.hardware.HardwareDeviceSource$DeviceCallback;
import com.calverex.sdk.hardware.HardwareDeviceHandler;
import com.calverex.sdk.hardware.HardwareStringHandler;
import com.calverex.sdk.hardware.HardwareDeviceMonitor$DeviceListener;
import com.calverex.sdk.home.HomeCacheModel;
import com.calverex.sdk.home.HomeCacheModel$LocalHomeCallback;
import com.calverex.sdk.home.HomeCacheModel$HomeDetailParseCallback;
import com.calverex.sdk.home.ResultCallback;
import com.calverex.smart.android.aistream.data.StreamAudio;
import com.calverex.smart.android.aistream.data.StreamEvent;
import com.calverex.smart.android.aistream.data.StreamFile;
import com.calverex.smart.android.aistream.data.StreamImage;
import com.calverex.smart.android.aistream.data.StreamText;
import com.calverex.smart.android.aistream.data.StreamVideo;
import com.calverex.smart.android.ble.api.BleControllerBean;
import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.enums.LowPowerAwakeRsp;

import java.util.List;

public final class StreamDispatchTask implements Runnable {
    /**
     * Second parameter of the chosen handler, and its real type depends on $kind: a double[] for
     * kind 0, and a String for kinds 1, 7, 10, 11, 17, 22, 24 and 25.
     */
    public final Object $arg;
    // Selects which static handler run() invokes
    public final int $kind;
    /**
     * First parameter of the chosen handler, usually the object the handler acts on, but kind 9
     * expects a Thread, kind 17 a String and kind 18 a List.
     */
    public final Object $target;

    @Override
    public final void run() {
        // Kinds 0 to 8 go to the stream instance and its listener, 9 to audio playback, 10 to 16
        // to Bluetooth handlers, 17 to 19 to device handlers, 20 to 26 to hardware handlers, and
        // 27 onward to home-cache result delivery.
        switch(this.$kind){
            case 0: {
                // Kind 0 is the only kind whose argument is a primitive array, here an array of
                // doubles.
                ThingAiStream.deliverAudioLevels((ThingAiStream)this.$target,(double[])this.$arg);
                break;
            }
            case 1: {
                ThingAiStream$initAudioRecorder$1.initMessageCallback((StreamResultCallback)this.$target,(String)this.$arg);
                break;
            }
            case 2: {
                ThingAiStream$innerStreamListener$1.onStreamTextArrive$lambda$12$lambda$11((ThingAiStream)this.$target,(StreamText)this.$arg);
                break;
            }
            case 3: {
                ThingAiStream$innerStreamListener$1.onStreamFileArrive$lambda$17((ThingAiStream)this.$target,(StreamFile)this.$arg);
                break;
            }
            case 4: {
                ThingAiStream$innerStreamListener$1.onStreamAudioArrive$lambda$19((ThingAiStream)this.$target,(StreamAudio)this.$arg);
                break;
            }
            case 5: {
                ThingAiStream$innerStreamListener$1.onStreamImageArrive$lambda$18((ThingAiStream)this.$target,(StreamImage)this.$arg);
                break;
            }
            case 6: {
                ThingAiStream$innerStreamListener$1.onStreamEventArrive$lambda$20((ThingAiStream)this.$target,(StreamEvent)this.$arg);
                break;
            }
            case 7: {
                ThingAiStream$innerStreamListener$1.onClientNotify$lambda$10((ThingAiStream)this.$target,(String)this.$arg);
                break;
            }
            case 8: {
                ThingAiStream$innerStreamListener$1.onStreamVideoArrive$lambda$16((ThingAiStream)this.$target,(StreamVideo)this.$arg);
                break;
            }
            case 9: {
                // Here the target is a Thread and the AudioTrackPlayer is the argument, the
                // reverse of the instance-first order most other kinds use.
                AudioTrackPlayer.handlePlaybackThread((Thread)this.$target,(AudioTrackPlayer)this.$arg);
                break;
            }
            case 10: {
                BleStringHandler.handleString((BleStringHandler)this.$target,(String)this.$arg);
                break;
            }
            case 11: {
                BleMessageHandler.handleMessage((BleMessageHandler)this.$target,(String)this.$arg);
                break;
            }
            case 12: {
                BleEventDispatcher.dispatchEvent((BleEventDispatcher)this.$target,(BleEvent)this.$arg);
                break;
            }
            case 13: {
                BleControllerHandler.handleController((BleControllerHandler)this.$target,(BleControllerBean)this.$arg);
                break;
            }
            case 14: {
                BleCallbackHandler.invokeCallback((BleCallbackHandler)this.$target,(IResultCallback)this.$arg);
                break;
            }
            case 15: {
                BleControllerProcessor.processController((BleControllerProcessor)this.$target,(BleControllerBean)this.$arg);
                break;
            }
            case 16: {
                BleResultHandler.handleResult((BleResultHandler)this.$target,(BleResult)this.$arg);
                break;
            }
            case 17: {
                // Both values are plain Strings, so swapping them at construction would compile
                // and run without any cast error.
                DeviceValueNotifier.notifyValues((String)this.$target,(String)this.$arg);
                break;
            }
            case 18: {
                // The cast to a raw List is unchecked, so the element types are not verified here.
                LowPowerAwakeHandler.onAwakeResponse((List)this.$target,(LowPowerAwakeRsp)this.$arg);
                break;
            }
            case 19: {
                DeviceUpgradeHandler.onUpgradeStatus((DeviceUpgradeHandler)this.$target,(ThingDevUpgradeStatusBean)this.$arg);
                break;
            }
            case 20: {
                HardwareListHandler.handleList((HardwareListHandler)this.$target,(List)this.$arg);
                break;
            }
            case 21: {
                HardwareDeviceSource$DeviceCallback.onDevice((HardwareDeviceSource$DeviceCallback)this.$target,(DeviceBean)this.$arg);
                break;
            }
            case 22: {
                HardwareDeviceHandler.handleString((HardwareDeviceHandler)this.$target,(String)this.$arg);
                break;
            }
            case 23: {
                HardwareDeviceHandler.handleDevice((HardwareDeviceHandler)this.$target,(DeviceBean)this.$arg);
                break;
            }
            case 24: {
                HardwareStringHandler.handleString((HardwareStringHandler)this.$target,(String)this.$arg);
                break;
            }
            case 25: {
                HardwareDeviceMonitor$DeviceListener.onMessage((HardwareDeviceMonitor$DeviceListener)this.$target,(String)this.$arg);
                break;
            }
            case 26: {
                HardwareDeviceMonitor$DeviceListener.onDevice((HardwareDeviceMonitor$DeviceListener)this.$target,(DeviceBean)this.$arg);
                break;
            }
            case 27: {
                // Kinds 27, 28 and the default all take a ResultCallback as the argument and
                // differ only in the type of target they deliver through.
                HomeCacheModel.deliverResult((HomeCacheModel)this.$target,(ResultCallback)this.$arg);
                break;
            }
            case 28: {
                HomeCacheModel$LocalHomeCallback.deliverResult((HomeCacheModel$LocalHomeCallback)this.$target,(ResultCallback)this.$arg);
                break;
            }
            // Every kind not matched above ends up here, including 29, any larger value and any
            // negative value, and each of them casts its target to HomeDetailParseCallback.
            default: {
                HomeCacheModel$HomeDetailParseCallback.deliverResult((HomeCacheModel$HomeDetailParseCallback)this.$target,(ResultCallback)this.$arg);
            }
        }
    }

    /**
     * Arguments come in the order kind, target, argument, which is the handler parameter order
     * run() uses. Target and argument are both Object, so passing them in the wrong order is not
     * caught by the compiler.
     */
    public StreamDispatchTask(int n, Object object, Object object2) {
        this.$kind = n;
        this.$target = object;
        this.$arg = object2;
    }
}
