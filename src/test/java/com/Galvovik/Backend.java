package com.Galvovik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.Galvovik.models.app.login.LoginPojoData;
import com.Galvovik.models.app.login.RequestPojoData;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.network.RetrofitClient;
import com.Galvovik.network.VotestersApi;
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

    /**
     * Signs up a new player through the server's verifyPhone and createUser (e-mail
     * username@test.example, password "pw-" + username) and logs it in.
     */
    public static UserDetails newPlayer(String username) throws IOException {
        VotestersApi api = RetrofitClient.INSTANCE.getApi();
        RequestPojoData body = new RequestPojoData();
        body.setPhone("+1" + System.nanoTime() % 10_000_000_000L);
        api.verifyPhone("application/json", "3", body).execute();
        body.setVerification_code(get().lastCode(body.getPhone()));
        body.setEmail(username + "@test.example");
        body.setUsername(username);
        body.setPassword("pw-" + username);
        if (!api.apiRegister("application/json", "3", body).execute().body().getSuccess()) {
            throw new AssertionError("the server refused to sign up " + username);
        }
        return logIn(body.getEmail(), body.getPassword());
    }

    /** Logs in through the app's API as LoginPresenter does. */
    public static UserDetails logIn(String email, String password) throws IOException {
        LoginPojoData body = new LoginPojoData();
        body.setEmail(email);
        body.setPassword(password);
        return RetrofitClient.INSTANCE.getApi().apiLogin("application/json", "3", body).execute().body().getUser_details();
    }

    /**
     * Runs the main looper until the app has had nothing to do for a moment: every reply answered
     * and every post run, as a user would wait for a screen to load before tapping on.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 20_000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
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
