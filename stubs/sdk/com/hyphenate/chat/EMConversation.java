// Stand-in for the Hyphenate chat SDK's EMConversation: one-to-one, in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, ChatRoom }

    private final String id;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String id) {
        this.id = id;
    }

    synchronized void add(EMMessage message, boolean isUnread) {
        messages.add(message);
        if (isUnread) {
            unread++;
        }
    }

    public String conversationId() {
        return id;
    }

    /**
     * Always Chat; the SDK also reports group types.
     */
    public EMConversationType getType() {
        return EMConversationType.Chat;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    /**
     * Only zeroes the count; messages carry no read flag.
     */
    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
