// Stand-in for the push token service of Google Play services (package com.google.android.gms), a
// program of the device that Robolectric does not have: a receiver that answers firebase-messaging's
// token requests (broadcast com.google.iid.TOKEN_REQUEST with the extras "google.messenger" and
// "kid") with a REGISTRATION intent whose registration_id is the request's kid followed by the
// token. The token is made once, at random, and kept for this process.
// The host part (the package entry with com.google.android.c2dm.permission.SEND, this receiver
// registered, FirebaseInitProvider started) is done by the tests and the start, as the device would.
package playservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import java.util.UUID;

public final class PlayServicesStandIn extends BroadcastReceiver {
    public static final String PACKAGE = "com.google.android.gms";
    public static final String TOKEN_REQUEST = "com.google.iid.TOKEN_REQUEST";

    /** This device's push token. */
    public static final String TOKEN = "fcm-" + UUID.randomUUID();

    @Override
    public void onReceive(Context context, Intent request) {
        Messenger messenger = request.getParcelableExtra("google.messenger");
        Message reply = Message.obtain();
        reply.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", request.getStringExtra("kid") + TOKEN);
        try {
            messenger.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
