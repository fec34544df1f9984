/**
 * Stand-in for the Firebase Cloud Messaging service: no messages arrive from Google's servers. The
 * host (a test or the start) delivers a push message by creating the app's subclass and calling
 * FirebaseMessagingService.onMessageReceived() with new RemoteMessage(data).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each delivered message; the app's subclass overrides it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
