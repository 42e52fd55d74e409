package com.belmenia.sdk;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Plays the SDK's API in tests: each test sets the reply to "METHOD path"; anything else is a 404.
 * One server serves every test, because MessageActivity reads the base URL once.
 */
final class FakeApi {

    /**
     * Concurrent because the dispatcher reads from server threads while tests write.
     */
    private static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    private static MockWebServer server;

    private FakeApi() {}

    static synchronized String start() throws IOException {
        // Started once and kept for the whole run.
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    MockResponse reply = replies.get(request.getMethod() + " " + request.getPath());
                    // A request no test expects gets a 404 rather than hanging.
                    return reply != null ? reply : new MockResponse().setResponseCode(404);
                }
            });
            server.start();
        }
        // Drops replies set by earlier tests.
        replies.clear();
        try {
            // Each wait lasts up to 200 ms, and the loop ends after the first quiet 200 ms. A
            // request from an earlier test that arrives later still shows up in this test.
            while (server.takeRequest(200, TimeUnit.MILLISECONDS) != null) {
                // drops what earlier tests left
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return server.url("").toString().replaceAll("/$", "");
    }

    static void reply(String request, int status, String body) {
        replies.put(request, new MockResponse().setResponseCode(status).setBody(body));
    }

    static void reply(String request, MockResponse response) {
        replies.put(request, response);
    }

    /** The next request that reached the server, waiting up to five seconds for it. */
    static RecordedRequest next() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request reached the API");
        }
        return request;
    }

    /** The next request to "METHOD path", passing over the others. */
    static RecordedRequest next(String request) throws InterruptedException {
        RecordedRequest recorded = next();
        // Requests passed over are consumed, so a later next() will not see them.
        while (!request.equals(recorded.getMethod() + " " + recorded.getPath())) {
            recorded = next();
        }
        return recorded;
    }

    /** Whether no further request reaches the server within half a second. */
    static boolean quiet() throws InterruptedException {
        // If a request does arrive, it is consumed.
        return server.takeRequest(500, TimeUnit.MILLISECONDS) == null;
    }
}
