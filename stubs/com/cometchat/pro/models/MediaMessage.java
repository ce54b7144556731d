// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.models;

public class MediaMessage extends BaseMessage {
    private final Attachment attachment;

    public MediaMessage(int id, String conversationId, String type, String receiverType,
            User sender, AppEntity receiver, Attachment attachment) {
        super(id, conversationId, type, receiverType, sender, receiver);
        this.attachment = attachment;
    }

    /** Null when the message JSON names no attachment. */
    public Attachment getAttachment() {
        return attachment;
    }
}
