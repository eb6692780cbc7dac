/*
 * Connects a Dart method channel named "record_mp3_plus" to one MP3Recorder, turning "start",
 * "pause", "resume" and "stop" calls into recorder status changes. onAttachedToEngine must run
 * first: it creates the channel and the listener, whose error callbacks report numeric codes back
 * to Dart through sendRecordError. The recorder is built on a "start" when none exists, reused
 * when another "start" arrives before a "stop", and dropped by "stop" or by detaching. Each
 * handled call replies success with null whether or not the state changed.
 */
package com.plugin.record_mp3_plus;

import com.plugin.record_mp3_plus.record.MP3Recorder;
import com.plugin.record_mp3_plus.record.RecordStatus;
import com.plugin.record_mp3_plus.record.port.RecordListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class RecordMp3Plugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
    
    /**
     * Null before attach and after detach; sendRecordError reads it, so listener callbacks expect
     * the plugin to still be attached.
     */
    public MethodChannel channel;
    
    /**
     * MP3录制器实例
     */
    public MP3Recorder recorder;
    
    /**
     * 录制监听器
     */
    public RecordListener recordListener;
    
    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        channel = new MethodChannel(binaryMessenger, "record_mp3_plus");
        channel.setMethodCallHandler(this);
        
        // 创建录制监听器
        final RecordMp3Plugin plugin = this;
        // Captures the plugin rather than the channel, so each error is sent on whatever channel
        // the plugin holds at that moment; each callback has its own fixed code.
        this.recordListener = new RecordListener() {
            @Override
            public void onInitError() {
                sendRecordError(plugin, 5);
            }

            @Override
            public void onEncodeError() {
                sendRecordError(plugin, 10);
            }

            @Override
            public void onStorageError() {
                sendRecordError(plugin, 15);
            }

            @Override
            public void onMicError() {
                sendRecordError(plugin, 20);
            }

            @Override
            public void onComplete() {
                // Completion is only printed; nothing is sent to Dart.
                System.out.println("record complete");
            }
        };
    }
    
    // 将错误码通知 Dart 端，忽略其回复
    public static void sendRecordError(RecordMp3Plugin plugin, int errorCode) {
        // The reply callbacks are empty, so Dart's answer or failure is discarded.
        plugin.channel.invokeMethod("onRecordError", errorCode, new MethodChannel.Result() {
            @Override
            public final void success(Object obj) {
            }

            @Override
            public final void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public final void notImplemented() {
            }
        });
    }
    
    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        
        // 清理录制器资源
        if (recorder != null) {
            // An active recording is ended with BREAK, as in "start" when replacing a running
            // recording, whereas "stop" uses STOP.
            if (recorder.isRecording) {
                recorder.updateStatus(RecordStatus.BREAK);
                recorder.isRecording = false;
            }
            recorder = null;
        }
    }
    
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Each branch answers result, and unknown methods are answered with notImplemented.
        switch (methodCall.method) {
        case "resume":
            // Only a paused recorder is resumed; in any other state this does nothing but still
            // replies success.
            if (recorder != null && recorder.status == RecordStatus.PAUSE) {
                recorder.updateStatus(RecordStatus.RESUME);
            }
            result.success(null);
            break;
            
        case "stop":
            if (recorder != null) {
                RecordStatus recordStatus = recorder.status;
                // Status changes only from START, PAUSE or RESUME, but the recorder is dropped in
                // every case, so the next "start" builds a new MP3Recorder.
                if (recordStatus == RecordStatus.START ||
                    recordStatus == RecordStatus.PAUSE ||
                    recordStatus == RecordStatus.RESUME) {
                    recorder.updateStatus(RecordStatus.STOP);
                    recorder.isRecording = false;
                }
                recorder = null;
            }
            result.success(null);
            break;

        case "pause":
            if (recorder != null) {
                RecordStatus recordStatus2 = recorder.status;
                // A recorder already in PAUSE is left alone, so repeated pause calls cause no
                // extra status update.
                if (recordStatus2 == RecordStatus.START ||
                    recordStatus2 == RecordStatus.RESUME) {
                    recorder.updateStatus(RecordStatus.PAUSE);
                }
            }
            result.success(null);
            break;
            
        case "start":
            // The path argument must be present, since File rejects a null path.
            String path = methodCall.argument("path");
            File file = new File(path);
            if (recorder != null) {
                // A running recording is broken off before the same instance is pointed at the new
                // file and started again.
                if (recorder.isRecording) {
                    recorder.updateStatus(RecordStatus.BREAK);
                    recorder.isRecording = false;
                }
                recorder.file = file;
                recorder.start();
            } else {
                recorder = new MP3Recorder(file, recordListener);
                recorder.start();
            }
            result.success(null);
            break;

        default:
            result.notImplemented();
            break;
        }
    }
}
