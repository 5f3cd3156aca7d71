// Stand-in for the Hyphenate chat SDK's EMChatManager: the conversations of this process, kept per chat user.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    /**
     * Does nothing here because conversations live only in memory, while the SDK loads them from
     * its local database.
     */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The logged-in user's conversations by peer id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversationsOf(EMClient.getInstance().getCurrentUser()));
    }

    /** The logged-in user's conversation with this peer, or null if no message was exchanged yet. */
    public synchronized EMConversation getConversation(String id) {
        return conversationsOf(EMClient.getInstance().getCurrentUser()).get(id);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(EMClient.getInstance().getCurrentUser()).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Files the message in the sender's conversation and, unread, in the receiver's; the message
     * listeners hear it when the receiver is the logged-in user. Nothing is sent when nobody is logged in.
     */
    public void sendMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        message.from = user;
        synchronized (this) {
            conversation(user, message.getTo()).add(message, false);
            if (!user.equals(message.getTo())) {
                conversation(message.getTo(), user).add(message, true);
            }
        }
        if (user.equals(message.getTo())) {
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    /**
     * Stands in for the chat server handing a message from someone else to its receiver (a test's own call):
     * filed unread in the receiver's conversation with the sender; the listeners hear it when the receiver is logged in.
     */
    public void deliver(EMMessage message) {
        synchronized (this) {
            conversation(message.getTo(), message.getFrom()).add(message, true);
        }
        if (message.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        return conversations == null ? Collections.<String, EMConversation>emptyMap() : conversations;
    }

    private EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(user, conversations);
        }
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }
}
