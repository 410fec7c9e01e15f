package com.Galvovik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import standin.backend.BackendServer;

/**
 * The replacement backend for tests: one server on a free loopback port for the whole test run, with
 * the app's settings pointing at it, and a wait that runs the main looper until a screen shows a
 * result.
 */
public final class Backend {
    private static BackendServer server;
    private static int port;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        try {
            if (server == null) {
                server = BackendServer.start(port);
                port = server.port();
                System.setProperty("quizapp.api.base", server.apiBase());
                System.setProperty("quizapp.bucket.base", server.bucketBase());
                // Retrofit takes the VM name to tell Android; as on a device, its callbacks then
                // come on the main looper (waitUntil runs them) instead of OkHttp's threads.
                System.setProperty("java.vm.name", "Dalvik");
                System.setProperty("quizapp.ably.host", "127.0.0.1");
                System.setProperty("quizapp.ably.port", String.valueOf(server.realtime().getPort()));
            }
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the server down; the next get() starts it again on the same port. */
    public static synchronized void stop() {
        get().stop();
        server = null;
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not show the result in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
