// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.models;

public abstract class BaseMessage {
    private final int id;
    private final String conversationId;
    private final String type;
    private final String receiverType;
    private final User sender;
    private final AppEntity receiver;

    protected BaseMessage(int id, String conversationId, String type, String receiverType,
            User sender, AppEntity receiver) {
        this.id = id;
        this.conversationId = conversationId;
        this.type = type;
        this.receiverType = receiverType;
        this.sender = sender;
        this.receiver = receiver;
    }

    public int getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getType() {
        return type;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public User getSender() {
        return sender;
    }

    /** A User for receiverType "user", a Group for "group". */
    public AppEntity getReceiver() {
        return receiver;
    }
}
