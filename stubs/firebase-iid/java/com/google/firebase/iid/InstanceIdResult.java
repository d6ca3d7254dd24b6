// Stands in for Firebase Instance ID's com.google.firebase.iid.InstanceIdResult.
package com.google.firebase.iid;

/** The result of an instance ID request. */
public interface InstanceIdResult {
    /** The push token of this app instance. */
    String getToken();
}
