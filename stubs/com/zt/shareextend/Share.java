// Stand-in for the share_extend plugin's Share (the plugin's own code is not served): hands Android
// an ACTION_SEND intent, through a chooser, for a text or for a file shared through FileProvider.
package com.zt.shareextend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.List;

public class Share {
    private final Context context;

    public Share(Context context) {
        this.context = context;
    }

    public void share(MethodCall call) {
        List<String> list = call.argument("list");
        String type = call.argument("type");
        Intent intent = new Intent(Intent.ACTION_SEND);
        if ("text".equals(type)) {
            intent.putExtra(Intent.EXTRA_TEXT, list.get(0));
            intent.setType("text/plain");
        } else {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".shareextend.fileprovider",
                    new File(list.get(0)));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, (String) call.argument("extraText"));
            intent.setType("image".equals(type) ? "image/*" : "video".equals(type) ? "video/*" : "application/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, (String) call.argument("subject"));
        Intent chooser = Intent.createChooser(intent, call.argument("sharePanelTitle"));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
