// Stand-in for the Easemob chat SDK (not served by any registry): only what the app calls.
package com.easemob.chat;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Type {
        TXT
    }

    public Direct direct;
    final String peer;
    private final TextMessageBody body;
    private final long msgTime = System.currentTimeMillis();

    EMMessage(Direct direct, String peer, String text) {
        this.direct = direct;
        this.peer = peer;
        this.body = new TextMessageBody(text);
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Direct.SEND, username, content);
    }

    public TextMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return Type.TXT;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
