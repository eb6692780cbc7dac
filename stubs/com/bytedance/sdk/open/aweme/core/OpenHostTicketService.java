// Stand-in for the DouYin open SDK (not served): a host service the app may hand to the SDK.
package com.bytedance.sdk.open.aweme.core;

public interface OpenHostTicketService {
}
