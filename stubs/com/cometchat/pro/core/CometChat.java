// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
// State (init, logged-in user, push token) is kept in this process and every
// call answers its listener synchronously.
package com.cometchat.pro.core;

import android.content.Context;

import com.cometchat.pro.exceptions.CometChatException;
import com.cometchat.pro.models.User;

public final class CometChat {
    private static boolean initialized;
    private static User loggedInUser;
    private static String registeredToken;

    private CometChat() {
    }

    public abstract static class CallbackListener<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(CometChatException e);
    }

    public static void init(Context context, String appId, AppSettings appSettings,
            CallbackListener<String> listener) {
        initialized = true;
        listener.onSuccess("Init successful");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** With no server to ask, the user's uid is the auth token itself; an empty token is refused. */
    public static void login(String authToken, CallbackListener<User> listener) {
        if (!initialized) {
            listener.onError(new CometChatException("ERR_SDK_NOT_INITIALIZED", "init must be called before login"));
            return;
        }
        if (authToken == null || authToken.isEmpty()) {
            listener.onError(new CometChatException("ERR_AUTH_TOKEN_NOT_FOUND", "no user has this auth token"));
            return;
        }
        loggedInUser = new User(authToken, null);
        listener.onSuccess(loggedInUser);
    }

    public static User getLoggedInUser() {
        return loggedInUser;
    }

    public static void logout(CallbackListener<String> listener) {
        loggedInUser = null;
        registeredToken = null;
        listener.onSuccess("Logout successful");
    }

    public static void registerTokenForPushNotification(String token, CallbackListener<String> listener) {
        registeredToken = token;
        listener.onSuccess("Token registered");
    }

    /** Test hook: the token last registered for push notifications, or null. */
    public static String registeredToken() {
        return registeredToken;
    }
}
