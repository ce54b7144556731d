// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.models;

public class Attachment {
    private final String fileUrl;

    public Attachment(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
