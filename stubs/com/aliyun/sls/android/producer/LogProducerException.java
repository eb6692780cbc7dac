// Stand-in for the Aliyun SLS log producer (not served): a config the producer can't use.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
