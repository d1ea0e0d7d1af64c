package norveto.premiumAdvancements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Runs the real plug-in in the stand-in server, in a fresh folder for each test. The update check is pointed at a
 * closed port of this machine and bStats is switched off in its own config, so that no test reaches out.
 */
abstract class ServerTest {

    /**
     * JUnit creates a new temporary folder for each test.
     */
    @TempDir
    Path folder;

    protected StandInServer server;

    protected File dataFolder() {
        return folder.resolve("plugins/PremiumAdvancements").toFile();
    }

    /** Writes a file under the plug-in's data folder. */
    protected void write(String path, String content) {
        try {
            File file = new File(dataFolder(), path);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected String read(String path) {
        try {
            return Files.readString(new File(dataFolder(), path).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes advancements.yml with these entries (YAML indented under "advancements:"). */
    protected void advancements(String entries) {
        write("advancements.yml", "advancements:\n" + entries);
    }

    /** Starts with the named stand-in plug-ins (all of them when none is named) and ticks past the tab's set-up. */
    protected StandInServer start(String... standIns) {
        // Only a test that has not written config.yml gets this one; a test writing its own must
        // set the update-check URL itself.
        if (!new File(dataFolder(), "config.yml").exists()) {
            write("config.yml", "update-checker:\n  api-url: http://127.0.0.1:9\n");
        }
        // bStats reads its own config from its own plug-in folder, so writing enabled: false
        // before the start keeps metrics from sending.
        File bStats = folder.resolve("plugins/bStats/config.yml").toFile();
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            try {
                Files.writeString(bStats.toPath(), "enabled: false\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Console lines are dropped here; tests read them through getLog().
        server = StandInServer.start(folder.toFile(), standIns.length == 0 ? Set.copyOf(StandInServer.STAND_INS) : Set.of(standIns),
                line -> { });
        // The tab is built 20 ticks after enabling, so 21 ticks are one past it.
        server.tick(21);
        return server;
    }

    protected void stop() {
        // Waits for asynchronous work, such as saves on quit, to finish before the server stops.
        server.awaitAsync();
        server.stop();
        // null marks the server as stopped, so stopServer and dropDatabase do not stop it twice.
        server = null;
    }

    protected void restart() {
        stop();
        start();
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            stop();
        }
    }

    /** A player joins and is loaded, and the plug-in's join work is done. */
    protected StandInPlayer join(String name, boolean op) {
        StandInPlayer player = server.join(name, op);
        // 12 ticks are given, with the asynchronous work of each awaited, so loading on join is
        // done before the test goes on.
        settle(12);
        return player;
    }

    /** Runs that many ticks and waits for the asynchronous work they started. */
    protected void settle(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick(1);
            // Work from one tick is awaited before the next tick, so work that spans several ticks
            // also finishes.
            server.awaitAsync();
        }
    }

    protected String log() {
        return String.join("\n", server.getLog());
    }

    protected PremiumAdvancements plugin() {
        return PremiumAdvancements.getInstance();
    }
}
