// Stand-in for the Hyphenate IM SDK: a message, built as received with createReceiveMessage.
package com.hyphenate.chat;

/**
 * Holds type, sender and body; unlike Hyphenate's, this Type has only TXT and VOICE.
 */
public class EMMessage {

    public enum Type {
        TXT,
        VOICE
    }

    private final Type type;
    private String from;
    private EMMessageBody body;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }
}
