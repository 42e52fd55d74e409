package com.belmenia.sdk;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends requests to the API at Global.getBaseURL() on the calling thread, authenticated with the
 * app key, and hands each reply's JSON body to a handler.
 */
class ApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every request, so requests share its connection pool and its settings.
     */
    private static final OkHttpClient client = new OkHttpClient();

    protected interface HttpResponseHandler {
        void onSuccess(int statusCode, Object response);

        void onFailure(int statusCode, Error error);
    }

    private ApiClient() {}

    /**
     * A request builder carrying the app key as HTTP basic auth, with an empty password.
     */
    protected static Request.Builder getBuilder() {
        // The app key is read on each call, so requests made before Carnival.start carry a null
        // key.
        return new Request.Builder()
                .header("Authorization", Credentials.basic(Carnival.getInstance().getAppKey(), ""));
    }

    protected static void get(String path, HttpResponseHandler responseHandler) {
        send(getBuilder().get(), path, responseHandler);
    }

    protected static void post(String path, JSONObject body, HttpResponseHandler responseHandler) {
        send(getBuilder().post(RequestBody.create(JSON, body.toString())), path, responseHandler);
    }

    protected static void post(String path, HttpResponseHandler responseHandler) {
        send(getBuilder().post(RequestBody.create(JSON, "")), path, responseHandler);
    }

    protected static void put(String path, JSONObject body, HttpResponseHandler responseHandler) {
        send(getBuilder().put(RequestBody.create(JSON, body.toString())), path, responseHandler);
    }

    /**
     * A reply outside 2xx, or one whose body is not JSON, fails with its HTTP status; a network
     * error fails with status 0. An empty body succeeds with a null response. The handler may be
     * null.
     */
    private static void send(Request.Builder builder, String path, HttpResponseHandler responseHandler) {
        int statusCode = 0;
        Object response = null;
        Error error = null;
        try {
            // execute() blocks until the reply arrives, so this must not run on Android's main
            // thread.
            Response reply = client.newCall(builder.url(Global.getBaseURL() + path).build()).execute();
            statusCode = reply.code();
            // The whole body is read for failed replies too, which also closes it.
            String body = reply.body().string();
            if (!reply.isSuccessful()) {
                error = new Error("HTTP " + statusCode + " from " + path);
            } else if (!body.trim().isEmpty()) {
                // The value may be an object, array, string, number or boolean, hence Object; a
                // body of "null" yields JSONObject.NULL, not null.
                response = new JSONTokener(body).nextValue();
            }
        } catch (IOException e) {
            // Reset because the failure may come while reading the body, after the status was
            // already set.
            statusCode = 0;
            error = new Error(e);
        } catch (JSONException e) {
            // Keeps the status of a 2xx reply whose body is not JSON.
            error = new Error(e);
        }

        // Without a handler the request is still sent; only its outcome is dropped.
        if (responseHandler == null) {
            return;
        }
        if (error == null) {
            responseHandler.onSuccess(statusCode, response);
        } else {
            responseHandler.onFailure(statusCode, error);
        }
    }
}
