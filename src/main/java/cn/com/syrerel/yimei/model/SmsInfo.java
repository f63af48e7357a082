/*
 * Holds one message body, set once in the constructor and never changed.
 */
package cn.com.syrerel.yimei.model;

/**
 * One text message, as SmsContent reads it.
 */
public class SmsInfo {

    private final String smsbody;

    public SmsInfo(String smsbody) {
        this.smsbody = smsbody;
    }

    public String getSmsbody() {
        return smsbody;
    }
}
