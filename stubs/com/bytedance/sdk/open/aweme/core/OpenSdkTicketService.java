// Stand-in for the DouYin open SDK (not served): the ticket guard service.
package com.bytedance.sdk.open.aweme.core;

import android.content.Context;

public interface OpenSdkTicketService {
    void initTicketGuard(Context context);

    void enableDefaultTicketGuard();
}
