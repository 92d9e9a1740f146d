// Stand-in for the Easemob chat SDK (not served by any registry): only what the app calls.
package com.easemob.chat;

public class TextMessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    /** The SDK's text form of a body: txt:"the text". */
    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
