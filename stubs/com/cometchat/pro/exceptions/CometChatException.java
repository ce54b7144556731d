// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.exceptions;

public class CometChatException extends Exception {
    public CometChatException(String code, String details) {
        super(code + ": " + details);
    }
}
