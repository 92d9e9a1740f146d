// Stand-in for the Easemob chat SDK (not served by any registry): only what the app calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** One chat partner's messages, oldest first; the list is live. */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unread;

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public void markAllMessagesAsRead() {
        unread = 0;
    }

    void add(EMMessage message) {
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unread++;
        }
    }
}
