// Stands in for the Fast Android Networking library's com.androidnetworking.interfaces.JSONArrayRequestListener.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONArray;

/** Called on the main thread. */
public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);
    void onError(ANError anError);
}
