/*
 * Runs one of two jobs chosen by kind. Kind 0 appends a notified characteristic value to the
 * client's notification buffer under the client's lock. It then cuts whole frames off the buffer's
 * front and queues each decoded frame, leaving any incomplete tail for the next notification. Any
 * other kind sends a capability_confirmed progress event for the given provisioning session over
 * the plugin's method channel.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.media3.common.t;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

public final class BleDiagDispatchTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public BleDiagDispatchTask(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        byte[] chunk = null;
        switch (kind) {
            case 0: {
                // For kind 0, owner must be a BleDiagGattCallback and payload a characteristic or
                // null, or the casts throw.
                BleDiagGattCallback callback = (BleDiagGattCallback) owner;
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) payload;
                if (characteristic != null) {
                    chunk = characteristic.getValue();
                }
                if (chunk != null) {
                    BleDiagClient client = callback.this$0;
                    synchronized (client) {
                        // 把通知分片追加到缓冲区，再逐个切出完整帧入队
                        byte[] buffer = client.notifyBuffer;
                        // Appends the chunk after the old bytes, e.g. 5 buffered bytes and a
                        // 3-byte chunk give an 8-byte buffer with the chunk at indexes 5 to 7.
                        byte[] merged = Arrays.copyOf(buffer, buffer.length + chunk.length);
                        System.arraycopy(chunk, 0, merged, client.notifyBuffer.length, chunk.length);
                        client.notifyBuffer = merged;
                        // Every exit from this loop returns from run, so the lock is held until
                        // the buffer is empty, short of a whole frame, or dropped.
                        while (true) {
                            byte[] pending = client.notifyBuffer;
                            if (pending.length <= 0) {
                                return;
                            }
                            int frameLength;
                            try {
                                frameLength = BleDiagFrameCodec.frameTotalLength(pending);
                            } catch (BleDiagFrameCodec.ProtocolException ex) {
                                // 帧头无法解析：清空缓冲区并放入错误帧
                                client.recordFailure("notify_decode", 0, -1, 0L, client.notifyBuffer.length,
                                        ex.getMessage());
                                client.notifyBuffer = new byte[0];
                                client.frameQueue.offer(new BleDiagFrameCodec.Frame(127, -1, 0L, new byte[0]));
                                return;
                            }
                            // A negative length leaves the buffer as it is until more bytes
                            // arrive.
                            if (frameLength < 0) {
                                return;
                            }
                            byte[] current = client.notifyBuffer;
                            // Waits for later chunks, e.g. a 20-byte frame with only 12 bytes
                            // buffered stays where it is.
                            if (current.length < frameLength) {
                                return;
                            }
                            byte[] frameBytes = Arrays.copyOfRange(current, 0, frameLength);
                            byte[] rest = client.notifyBuffer;
                            // The frame is cut off before decoding, so a frame that fails to
                            // decode is still consumed and the loop goes on to the next one.
                            client.notifyBuffer = Arrays.copyOfRange(rest, frameLength, rest.length);
                            try {
                                client.frameQueue.offer(BleDiagFrameCodec.decodeFrame(frameBytes));
                            } catch (BleDiagFrameCodec.ProtocolException ex) {
                                client.recordFailure("notify_decode", 0, -1, 0L, frameBytes.length, ex.getMessage());
                                // This is the same placeholder frame as for a header failure, but
                                // only this frame is lost; the rest of the buffer is kept.
                                client.frameQueue.offer(new BleDiagFrameCodec.Frame(127, -1, 0L, new byte[0]));
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // For any other kind, owner must be a BleDiagPlugin and payload a String session
                // id, or the casts throw.
                BleDiagPlugin plugin = (BleDiagPlugin) owner;
                String sessionId = (String) payload;
                MethodChannel channel = plugin.channel;
                if (channel != null) {
                    channel.invokeMethod("provisionPullProgress",
                            t.mapOf("event", "capability_confirmed", "provisionSessionId", sessionId), null);
                }
                break;
            }
        }
    }
}
