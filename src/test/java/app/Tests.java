/*
 * Shared test helpers: they find text in Robolectric's captured log, poll a condition while
 * running the main looper, run a service once, and serve local files over HTTP to the app. await
 * and logged are used together to wait for events that reach the log only after work posted to the
 * main looper runs.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** Helpers of the tests. */
final class Tests {

    static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag since the test began, so
        // "logEvent br_x" also matches a longer event name such as br_xy.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms bound the wait at about 5 s, and each round runs the main looper so
        // posted work can change the condition.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Creates the service and hands it the intent. */
    static <T extends Service> ServiceController<T> runService(Class<T> service, Intent intent) {
        // Calls create() and then onStartCommand once, with flags 0 and start id 1; the service is
        // not destroyed here.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Serves stubs/web-service on this machine and points the app at it. */
    static HttpServer serveWebService(Context context) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is joined under stubs/web-service, relative to the working
            // directory: /a/b.json maps to stubs/web-service/a/b.json.
            final Path file = Paths.get("stubs/web-service", exchange.getRequestURI().getPath());
            final boolean found = Files.isRegularFile(file);
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? Files.size(file) : -1);
            if (found) Files.copy(file, exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        // commit() writes synchronously, so the URL is stored before this returns.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString(
                "web_service_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return server;
    }
}
