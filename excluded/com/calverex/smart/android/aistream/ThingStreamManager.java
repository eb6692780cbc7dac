/*
 * Gives the process one shared entry point to a native streaming library. Almost every method here
 * is a native call, keyed by a stream id for connections and by a session id for sessions. A
 * caller connects with connection info and a listener, then sends text, file, audio, video or
 * image data on that stream, and results come back through Completion callbacks. Sessions are
 * opened with createSession and driven by sendEvent. The Java wrappers fix sendEvent's event type
 * code so callers never pass the raw numbers.
 */
package com.calverex.smart.android.aistream;

import androidx.annotation.Nullable;

import com.calverex.smart.android.aistream.data.StreamAudio;
import com.calverex.smart.android.aistream.data.StreamFile;
import com.calverex.smart.android.aistream.data.StreamImage;
import com.calverex.smart.android.aistream.data.StreamText;
import com.calverex.smart.android.aistream.data.StreamVideo;
import com.calverex.smart.android.aistream.data.UserDataAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * AI流管理器
 */
public class ThingStreamManager {

    /**
     * Created during class initialization, before the static block runs; the implicit constructor
     * calls no native code, so creating it does not need the library yet.
     */
    private static final ThingStreamManager instance = new ThingStreamManager();

    static {
        // Runs once, when the class is first initialized, for example on the first getInstance
        // call; every native method needs this library, and a load failure throws an error out of
        // class initialization.
        System.loadLibrary("network-android");
    }

    public static ThingStreamManager getInstance() {
        return instance;
    }

    /**
     * 设置链接信息
     */
    public native int connect(ThingStreamConnectInfo connectInfo,
                              ThingStreamListener listener,
                              Completion completion);

    /**
     * 获取连接成功后的连接id
     */
    public native String getConnectionId(String streamId);

    /**
     * 重连
     */
    public native int reconnect(ThingStreamConnectInfo connectInfo, Completion completion);

    /**
     * 断开内部的链接
     */
    public native int disconnect(String streamId);

    /**
     * 清理所有流状态
     */
    public native void clearAllStream();

    /**
     * 设置日志开关
     */
    public native void enableDebugLog(boolean enable);

    /**
     * 添加事件监听器
     */
    public native int addListener(String streamId, ThingStreamListener listener);

    /**
     * 取消注册事件监听器
     */
    public native void removeListener(String streamId, ThingStreamListener listener);

    /**
     * 发送文本字符串
     */
    public native int sendTextData(String streamId, StreamText streamText, Completion completion);

    /**
     * 发送文件
     */
    public native int sendFileData(String streamId, StreamFile streamFile, Completion completion);

    /**
     * 发送音频数据
     */
    public native int sendAudioData(String streamId, StreamAudio data, Completion completion);

    /**
     * 发送视频数据
     */
    public native int sendVideoData(String streamId, StreamVideo video, Completion completion);

    /**
     * Sends an image on the given stream, following the same streamId and Completion pattern as
     * the other send methods; the int comes straight from native code.
     */
    public native int sendImageData(String streamId, StreamImage streamImage, Completion completion);

    /**
     * 判断链接是否正常的
     */
    public native boolean isConnected(String streamId);

    /**
     * 获取链接状态
     */
    public native int getState(String streamId);

    /**
     * 获取当前链接信息
     */
    public native ThingStreamConnectInfo getConnectInfo(String streamId);

    /**
     * 设置时间戳信息
     */
    public native void setTimestampProvider(String streamId,TimestampProvider timestampProvider);

    /**
     * 设置数据更新链接信息提供者
     */
    public native void setConnectionInfoProvider(String streamId,ConnectionInfoProvider infoProvider);

    /**
     * 发起创建对话事件
     *
     * @param sessionType 会话类型
     * @param modelHint 模型提示
     * @param customData 自定义数据
     * @param attributes 事件属性
     */
    public native void createSession(String sessionId,
                                     String connectId,
                                     String modelHint,
                                     int sessionType,
                                     long timeout,
                                     int[] audioFormat,
                                     int[] videoFormat,
                                     String customData,
                                     List<UserDataAttribute> attributes,
                                     SessionCompletion completion);

    /**
     * 关闭会话
     *
     * @param sessionId 会话id
     * @param requestId 请求id
     * @param severity 关闭事件优先级
     * @param completion 结果回调
     */
    public native void closeSession(String sessionId, String requestId, int severity, Completion completion);

    /**
     * 发送多媒体交互事件
     *
     * @param eventType 事件类型：0 开始，1 携带负载的结束，2 结束，3 一次性，4 中断
     * @param eventId 多媒体交互边界id
     * @param customData 多媒体边界交互事件对应的数据
     * @param payload 负载数据，可为null
     * @param attributes 事件属性，可为null
     */
    public native int sendEvent(String sessionId,
                                int eventType,
                                String eventId,
                                String customData,
                                @Nullable byte[] payload,
                                @Nullable List<UserDataAttribute> attributes,
                                Completion completion);

    /**
     * Hands raw audio bytes, their format and a band from startHz to endHz to native code, which
     * returns a double array; Java applies no checks to the band or the format.
     */
    public native double[] getFrequencyMagnitudesNative(byte[] audioData,
                                                        int transType,
                                                        int channel,
                                                        int bitWidth,
                                                        int sampleRate,
                                                        int startHz,
                                                        int endHz);

    // 一次性事件
    public int sendEventOneShot(String sessionId, String eventId, String customData, byte[] payload,
                             List<UserDataAttribute> attributes, Completion completion) {
        // Type 3 is the one-shot code, and this is the only wrapper that forwards a
        // caller-supplied payload.
        return sendEvent(sessionId, 3, eventId, customData, payload, attributes,
                completion);
    }
    // 事件开始
    public int sendEventStart(String sessionId, String eventId, String customData,
                             List<UserDataAttribute> attributes, Completion completion) {
        // Type 0 opens the interaction identified by eventId; the start marker never carries a
        // payload.
        return sendEvent(sessionId, 0, eventId, customData, null, attributes,
                completion);
    }
    // 事件结束
    public int sendEventEnd(String sessionId, String eventId, String customData,
                             List<UserDataAttribute> attributes, Completion completion) {
        // Type 2 closes the interaction without a payload; sendEventPayloadsEnd is the closing
        // variant that also reports a byte total.
        return sendEvent(sessionId, 2, eventId, customData, null, attributes, completion);
    }
    // 中断事件
    public int sendEventChatBreak(String sessionId, String eventId, String customData,
                             List<UserDataAttribute> attributes, Completion completion) {
        // Type 4 is the interrupt code; like start and end, it sends no payload.
        return sendEvent(sessionId, 4, eventId, customData, null, attributes, completion);
    }
    // 携带负载的事件结束
    public int sendEventPayloadsEnd(String sessionId, String eventId, String customData, int totalBytes,
                             List<UserDataAttribute> attributes, Completion completion) {
        // A null list is replaced so the byte-count attribute can always be appended. A non-null
        // list is changed in place, so a reused list gains one more entry per call, and an
        // unmodifiable list makes add throw.
        if(attributes == null) {
            attributes = new ArrayList<>();
        }
        // 附加负载总字节数属性
        attributes.add(new UserDataAttribute(1002, 2, String.valueOf(totalBytes)));
        // Type 1 is the end that carries payload; the payload argument stays null because the
        // total travels in the attribute.
        return sendEvent(sessionId, 1, eventId, customData, null, attributes, completion);
    }

    /**
     * Callback shared by connect, reconnect, the send methods, closeSession and sendEvent; the
     * meaning of code is set by native code.
     */
    public interface Completion {
        public void onResult(int code);
    }

    /**
     * Callback for createSession. onResult returns a session id, a type, a timeout and two int
     * arrays, parallel to createSession's sessionType, timeout, audioFormat and videoFormat, while
     * onError gets only a code.
     */
    public interface SessionCompletion {
        void onResult(String sessionId, int sessionType,
                      long timeout, int[] audioParam, int[] videoParam);
        void onError(int errCode);
    }
}
