/*
 * Activity that forwards each intent it gets, at creation or as a new intent, to EmbeddingActivity
 * with its extras and data, then finishes.
 */
package com.renlaro.android.hholove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PopupPushActivity extends Activity {
  public final void launchEmbeddingActivity(Intent src) {

    Intent intent = new Intent(this, EmbeddingActivity.class);


    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setAction("android.intent.action.MAIN");
    // With CLEAR_TOP and SINGLE_TOP, an existing EmbeddingActivity in the task is reused:
    // activities above it are cleared and the intent reaches its onNewIntent.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    if (src.getExtras() != null) {
      intent.putExtras(src.getExtras());
    }
    if (src.getData() != null) {
      intent.setData(src.getData());
    }
    startActivity(intent);
    finish();

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    launchEmbeddingActivity(getIntent());
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    launchEmbeddingActivity(intent);
  }


}
