/*
 * Stand-in for the Facebook SDK's GraphRequest. Only the "me" request exists: it answers with the
 * id of the access token's user, which is all this stand-in knows of a Facebook account.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        GraphResponse response;
        if (accessToken == null) {
            response = new GraphResponse(null, new FacebookRequestError(new FacebookException("An access token is required")));
        } else {
            JSONObject me = new JSONObject();
            try {
                me.put("id", accessToken.getUserId());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
            response = new GraphResponse(me, null);
        }
        callback.onCompleted(response.getJsonObject(), response);
    }
}
