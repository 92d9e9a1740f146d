// Stand-in for the Easemob chat SDK (not served by any registry): only what the app calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** One chat partner's messages, oldest first; the list is live. */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    /** The stand-in keeps no unread count (nothing reads one), so there is nothing to clear. */
    public void markAllMessagesAsRead() {
    }

    void add(EMMessage message) {
        messages.add(message);
    }
}
