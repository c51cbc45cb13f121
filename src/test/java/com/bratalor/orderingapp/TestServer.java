package com.bratalor.orderingapp;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubServer;

/**
 * Starts the replacement server once for all tests and points the app's base URLs at it. All tests
 * share it, because RetrofitClient keeps its ApiService in a static field; each start() gives them its
 * seed data afresh.
 */
public final class TestServer {
    static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            // Robolectric runs the app on the JVM; Retrofit takes its Android platform (callbacks on the
            // main looper, as on a device) only under this VM name.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("bratalor.api.url", server.baseUrl());
            System.setProperty("bratalor.geocode.url", server.geocodeUrl());
        } else {
            server.reset();
        }
        return server;
    }
}
