// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: messages come from a Google
// cloud service that can't be reached here, so this is only the base class apps extend.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called for each message received; does nothing by default. */
    public void onMessageReceived(RemoteMessage message) {}

    /** Called when a new registration token is made; does nothing by default. */
    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
