// Stand-in for the Flutter engine (not served): makes engines that share one Dart VM.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngineGroup {
    private final Context context;

    public FlutterEngineGroup(Context context, String[] dartVmArgs) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs no entrypoint here.
     */
    public FlutterEngine createAndRunDefaultEngine(Context context) {
        return new FlutterEngine(context);
    }
}
