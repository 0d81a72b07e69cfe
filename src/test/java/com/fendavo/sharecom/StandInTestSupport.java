/*
 * Shared setup for tests that need the backend: start must run before any activity is built, so
 * that the first request already goes to the local ports. stop shuts the server down and clears
 * the singletons again. login and waitFor are used between the two, to act as a logged-in user and
 * to wait on asynchronous results.
 */
package com.fendavo.sharecom;

import android.os.Looper;

import com.fendavo.sharecom.configs.ActionConfigs;
import com.fendavo.sharecom.data.UserPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the stand-in backend on free loopback ports and points the app at it
 * (okhttputils stand-in via sharecom.server, HttpURLConnection via http.proxyHost/Port, the IM
 * socket via ActionConfigs). Call {@link #start()} in @Before and {@link #stop()} in @After.
 * Also clears the app's static singletons, which outlive one Robolectric test.
 */
public class StandInTestSupport {
    /** Seed users (see stubs/java/standin/server/seed.json). */
    public static final String USER1 = "u1001", TOKEN1 = "tk1001";
    public static final String USER2 = "u1002", TOKEN2 = "tk1002";
    public static final String SERVICE = "f72ae9bd4a204671b45321d14042e63e";
    public static final String GROUP = "g2001";

    /**
     * These classes have their static, non-final reference fields cleared between tests. Any
     * AutoCloseable held in such a field is closed first.
     */
    private static final String[] SINGLETONS = {
            "com.fendavo.sharecom.db.DBManager", "com.fendavo.sharecom.im.manager.TopManager",
            "com.fendavo.sharecom.im.manager.GroupInfoManager", "com.fendavo.sharecom.im.manager.UploadFileManager",
            "com.fendavo.sharecom.im.manager.MessageManager", "com.fendavo.sharecom.im.manager.NoticeManager",
            "com.fendavo.sharecom.im.manager.SocketConnectionManager"};

    public static StandInServer server;

    public static StandInServer start() throws Exception {
        // Resetting before the start as well clears state left by an earlier test that never
        // reached stop.
        resetSingletons();
        int http = freePort(), socket = freePort();
        server = StandInServer.start(http, socket);
        // The system properties and ActionConfigs fields hold for the whole JVM, so every later
        // request in this test goes to the new ports.
        System.setProperty("sharecom.server", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy setting sends plain HttpURLConnection traffic to the server's HTTP port,
        // whatever host the URL names.
        System.setProperty("http.proxyPort", String.valueOf(http));
        ActionConfigs.SOCKET_HOST = "127.0.0.1";
        ActionConfigs.SOCKET_PORT = socket;
        return server;
    }

    public static void stop() {
        // The null check lets stop run after a failed start, or twice in a row.
        if (server != null) {
            server.stop();
            server = null;
        }
        resetSingletons();
    }

    /** Stores a web login, as WebUtils.resolveLogin does. */
    public static void login(String userId, String token) {
        UserPrefs.setToken(token);
        UserPrefs.setUserId(userId);
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // A condition that becomes true on the third pass returns after about 40 ms of sleep. One
        // that never holds returns false after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets callbacks posted to the main thread update state
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static int freePort() throws Exception {
        // Closing the probe socket frees the port so StandInServer can bind it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    // Final fields cannot be set through reflection, and primitive fields cannot
                    // hold null, so only non-final reference fields are reset.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        // The resource is closed before the reference is dropped, so it does not
                        // stay open into the next test.
                        if (f.get(null) instanceof AutoCloseable) {
                            ((AutoCloseable) f.get(null)).close();
                        }
                        f.set(null, null);
                    }
                }
            } catch (Exception e) {
                // Any reflection or close failure stops the reset with an unchecked error, so a
                // test does not go on with stale state.
                throw new RuntimeException(e);
            }
        }
    }
}
