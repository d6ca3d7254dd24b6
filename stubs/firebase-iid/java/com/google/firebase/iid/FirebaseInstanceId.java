// Stands in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceId (a Google
// push-token service). Behaves as on a device without Google services: the token request fails.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Hands out this app instance's push token. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A task that has failed: no Google services to issue a token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IllegalStateException("Google Play services are not available"));
    }
}
