// Stand-in for the Hyphenate chat SDK's EMMessage: text messages with string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum ChatType { Chat }

    private final EMTextMessageBody body;
    private final String to;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<>();
    String from;

    private EMMessage(EMTextMessageBody body, String to) {
        this.body = body;
        this.to = to;
        this.from = EMClient.getInstance().getCurrentUser();
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(new EMTextMessageBody(text), to);
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * Takes only strings, unlike the SDK's overloads for numbers, booleans and JSON.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }
}
