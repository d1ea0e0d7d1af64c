package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class UpdateCheckTest extends ServerTest {

    private HttpServer releases;
    /**
     * Volatile because the HTTP handler thread reads it while the test thread changes it between
     * restarts.
     */
    private volatile String tag;

    @AfterEach
    void stopReleases() {
        if (releases != null) {
            releases.stop(0);
        }
    }

    private boolean logged(String... parts) {
        return server.getLog().stream().anyMatch(line -> Arrays.stream(parts).allMatch(line::contains));
    }

    // The latest release is compared part by part with v1.50: v1.60 is reported as new (both versions in
    // the line), v1.50 and v1.6 are not. The configured URL may end with a slash.
    @Test
    void reportsOnlyANewerRelease() throws IOException {
        // Port 0 takes any free port, read back for the configured URL.
        releases = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        releases.createContext("/repos/example-user/PremiumAdvancements-Releases/releases/latest", exchange -> {
            byte[] body = ("{\"tag_name\":\"" + tag + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        releases.start();
        // The URL ends with a slash, so joining it with the releases path must not break the
        // match.
        write("config.yml", "update-checker:\n  api-url: http://127.0.0.1:" + releases.getAddress().getPort() + "/\n");
        tag = "v1.60";
        start();
        server.awaitAsync();
        assertTrue(logged("new version", "1.60", "1.50"));
        // Compared part by part, 6 < 50, so v1.6 is older, though the string "1.6" sorts above
        // "1.50".
        for (String older : new String[] {"v1.50", "v1.6"}) {
            tag = older;
            restart();
            server.awaitAsync();
            assertTrue(logged("up to date", "1.50"), older);
            assertFalse(logged("new version"), older);
        }
    }

    // An unreachable release server gives one warning and the plug-in runs on (the fixture's closed port).
    @Test
    void warnsOnceWhenTheCheckFails() {
        start();
        server.awaitAsync();
        assertEquals(1, server.getLog().stream().filter(l -> l.contains("WARNING") && l.contains("Could not check for updates")).count());
        assertTrue(plugin().isEnabled());
    }
}
