/*
 * Stand-in for the Facebook Android SDK's Graph API response: what GraphRequest answered, the
 * JSON object or the error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;
    private final String mError;

    GraphResponse(JSONObject object, String error) {
        mJSONObject = object;
        mError = error;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (mError != null ? "error: " + mError : mJSONObject) + "}";
    }
}
