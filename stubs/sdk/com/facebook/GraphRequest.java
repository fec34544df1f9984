/**
 * Stand-in for a Graph API request. There is no Graph API here: "me" is answered from the user
 * data that the sign-in stand-in put into the access token, with the fields asked for in the
 * "fields" parameter (by default id and name); a token without user data gets no object.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        try {
            // Reads the token as user JSON, not the Graph API; plain token text gives a null
            // object.
            JSONObject user = new JSONObject(accessToken.getToken());
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (user.has(field.trim())) {
                    me.put(field.trim(), user.get(field.trim()));
                }
            }
            return new GraphResponse(me);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
