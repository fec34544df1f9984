/**
 * Stand-in for the task that runs a Graph API request off the main thread and hands its answer to
 * the request's callback on the main thread.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, List<GraphResponse>> {

    private final GraphRequest request;

    GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected List<GraphResponse> doInBackground(Void... params) {
        return Collections.singletonList(request.executeAndWait());
    }

    @Override
    protected void onPostExecute(List<GraphResponse> responses) {
        request.callback.onCompleted(responses.get(0).getJSONObject(), responses.get(0));
    }
}
