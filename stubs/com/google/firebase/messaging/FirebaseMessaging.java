// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the real one registers with a Google
// cloud service that can't be reached here. Tokens are made locally and kept for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {}

    /** One instance per process. */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The current registration token; a new random one is made and kept when there is none. */
    public Task<String> getToken() {
        String current;
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "")
                        + ":" + UUID.randomUUID().toString().replace("-", "");
            }
            current = token;
        }
        return Tasks.forResult(current);
    }

    /** Drops the current token, so the next getToken() makes a new one. */
    public Task<Void> deleteToken() {
        synchronized (this) {
            token = null;
        }
        return Tasks.forResult(null);
    }
}
