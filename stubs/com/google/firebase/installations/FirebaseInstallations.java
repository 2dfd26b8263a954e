// Stand-in for Firebase Installations: the real one registers the app installation with a Google
// cloud service that can't be reached here. The installation id is kept locally.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    /** Made when the instance is first asked for; null once the installation is deleted. */
    private String installationId = UUID.randomUUID().toString();

    private FirebaseInstallations() {}

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    /** Drops the installation and its id. */
    public Task<Void> delete() {
        synchronized (this) {
            installationId = null;
        }
        return Tasks.forResult(null);
    }
}
