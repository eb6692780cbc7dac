// Stand-in for the record_mp3_plus plugin's recorder callbacks (the plugin's own code is not served).
package com.plugin.record_mp3_plus.record.port;

public interface RecordListener {
    void onInitError();

    void onEncodeError();

    void onStorageError();

    void onMicError();

    void onComplete();
}
