/*
 * Keeps one stub server per Robolectric sandbox for all its tests. The first start() launches it;
 * every later call resets it instead. Each call also points the app's base URL system properties
 * at it.
 */
package com.bratalor.orderingapp;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubServer;

/**
 * Starts the replacement server once for all tests of a Robolectric sandbox and points the app's base
 * URLs at it. They share it, because RetrofitClient keeps its ApiService in a static field; each start()
 * gives them its seed data afresh.
 */
public final class TestServer {
    /**
     * Stays null until the first start(). Screens.settle() reads this field and treats null as
     * having no server to wait for.
     */
    static StubServer server;

    private TestServer() {
    }

    /**
     * Synchronized, so two callers in one sandbox never both see null and launch two servers.
     */
    public static synchronized StubServer start() {
        if (server == null) {
            // Robolectric runs the app on the JVM; Retrofit takes its Android platform (callbacks on the
            // main looper, as on a device) only under this VM name.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                // Port 0 lets the system pick a free port, which baseUrl() and geocodeUrl() then
                // carry.
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            // Restores the seed data, so a test does not see changes made by an earlier one.
            server.reset();
        }
        // Set at each start: each Robolectric sandbox (one per test configuration) has its own copy of
        // this class and its own server, and the properties are the whole JVM's.
        System.setProperty("bratalor.api.url", server.baseUrl());
        System.setProperty("bratalor.geocode.url", server.geocodeUrl());
        return server;
    }
}
