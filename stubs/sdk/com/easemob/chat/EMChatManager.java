// Stand-in for the Easemob chat SDK (not served by any registry): a local message store.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the conversations in memory. Sending adds the message to its conversation and reports
 * success; receiveTxtMessage is where the chat server's delivery comes in.
 */
public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        getConversation(message.peer).add(message);
        callback.onSuccess();
    }

    /** A text message from username arrives: stored, then every listener hears EventNewMessage. */
    public void receiveTxtMessage(String username, String content) {
        getConversation(username).add(new EMMessage(EMMessage.Direct.RECEIVE, username, content));
        for (EMEventListener listener : new ArrayList<EMEventListener>(listeners)) {
            listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage));
        }
    }

    public void registerEventListener(EMEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }
}
