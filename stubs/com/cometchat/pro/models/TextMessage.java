// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.models;

public class TextMessage extends BaseMessage {
    public TextMessage(int id, String conversationId, String type, String receiverType,
            User sender, AppEntity receiver) {
        super(id, conversationId, type, receiverType, sender, receiver);
    }
}
