// Stand-in for the record_mp3_plus plugin's recorder states (the plugin's own code is not served).
package com.plugin.record_mp3_plus.record;

public enum RecordStatus {
    START,
    PAUSE,
    RESUME,
    STOP,
    BREAK
}
