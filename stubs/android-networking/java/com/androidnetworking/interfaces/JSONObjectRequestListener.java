// Stands in for the Fast Android Networking library's com.androidnetworking.interfaces.JSONObjectRequestListener.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONObject;

/** Called on the main thread. */
public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);
    void onError(ANError anError);
}
