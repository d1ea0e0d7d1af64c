/*
 * Fetches the latest release of a GitHub repository and logs whether it is newer than the running
 * plugin. checkForUpdates builds the endpoint from config and the owner and repository given at
 * construction, on the calling thread, then hands only the finished strings to a Bukkit async
 * task, so the server thread never waits on the network. check reads tag_name from the body with a
 * regex, both versions lose a leading v or V, and compareVersions orders them part by part as
 * integers. Every outcome, including HTTP errors, a body without tag_name and thrown exceptions,
 * ends in log lines only, since checkForUpdates returns nothing.
 */
package norveto.premiumAdvancements.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Checks the latest GitHub release of the plugin asynchronously and logs
 * whether a newer version is available. Network failures only log a warning.
 */
public class UpdateChecker {

    /**
     * Used when update-checker.api-url is unset or blank; the tests point that key at the local
     * machine instead.
     */
    private static final String DEFAULT_API_URL = "https://api.github.com";
    /**
     * Applied as both the connect timeout and the request timeout, so a stalled server ends in a
     * timeout exception that check's generic handler logs.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(5);
    /**
     * Group 1 is the text between the quotes after "tag_name", with any whitespace allowed around
     * the colon; find is called once, so only the first match counts.
     */
    private static final Pattern TAG_NAME_PATTERN = Pattern.compile("\"tag_name\"\\s*:\\s*\"([^\"]+)\"");

    private final Plugin plugin;
    private final String owner;
    private final String repository;

    public UpdateChecker(Plugin plugin, String owner, String repository) {
        this.plugin = plugin;
        this.owner = owner;
        this.repository = repository;
    }

    /**
     * Starts the update check on an asynchronous task.
     */
    public void checkForUpdates() {
        // The getString default covers a missing key, but a key present with a blank value still
        // needs the check below.
        String apiUrl = plugin.getConfig().getString("update-checker.api-url", DEFAULT_API_URL);
        if (apiUrl == null || apiUrl.isBlank()) {
            apiUrl = DEFAULT_API_URL;
        }
        apiUrl = apiUrl.trim();
        // Strips every trailing slash so the path below never gets a double slash: "host/api//"
        // becomes "host/api".
        while (apiUrl.endsWith("/")) {
            apiUrl = apiUrl.substring(0, apiUrl.length() - 1);
        }

        // With owner "o" and repository "r" this gives <base>/repos/o/r/releases/latest.
        String url = apiUrl + "/repos/" + owner + "/" + repository + "/releases/latest";
        // The version comes from the plugin description and loses its v prefix, so it has the same
        // form as the stripped tag.
        String currentVersion = stripPrefix(plugin.getDescription().getVersion());

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> check(url, currentVersion));
    }

    private void check(String url, String currentVersion) {
        try {
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(TIMEOUT)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            // URI.create throws IllegalArgumentException on a malformed configured base; being
            // inside the try, it is logged as a warning like any network failure.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(TIMEOUT)
                    .header("Accept", "application/vnd.github+json")
                    .header("User-Agent", plugin.getName() + "-UpdateChecker")
                    .GET()
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Redirects have already been followed, so any final status other than 200 ends the
            // check with a warning naming the code.
            if (response.statusCode() != 200) {
                plugin.getLogger().warning(ConsoleColors.warning("Could not check for updates: HTTP " + response.statusCode()));
                return;
            }

            Matcher matcher = TAG_NAME_PATTERN.matcher(response.body());
            if (!matcher.find()) {
                plugin.getLogger().warning(ConsoleColors.warning("Could not check for updates: no tag_name in response"));
                return;
            }

            // A tag " v1.50 " is trimmed to "v1.50" and stripped to "1.50".
            String latestVersion = stripPrefix(matcher.group(1).trim());

            // Only a strictly newer release warns; an equal or older tag reports the plugin as up
            // to date.
            if (compareVersions(latestVersion, currentVersion) > 0) {
                plugin.getLogger().warning(ConsoleColors.warning("A new version is available: v" + latestVersion
                        + " (current: v" + currentVersion + ")"));
                plugin.getLogger().warning(ConsoleColors.arrow("Download: \u001b[36mhttps://github.com/" + owner + "/"
                        + repository + "/releases\u001b[0m"));
            } else {
                plugin.getLogger().info(ConsoleColors.success("Plugin is up to date (v" + currentVersion + ")"));
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag, which is cleared when InterruptedException is thrown,
            // so the task's thread still sees the interruption.
            Thread.currentThread().interrupt();
            plugin.getLogger().warning(ConsoleColors.warning("Could not check for updates: interrupted"));
        } catch (Exception e) {
            // Walks down the cause chain to the first exception that has a message; when none has
            // one, the outer exception's simple class name is logged.
            Throwable cause = e;
            while (cause.getMessage() == null && cause.getCause() != null) {
                cause = cause.getCause();
            }
            String reason = cause.getMessage() != null ? cause.getMessage() : e.getClass().getSimpleName();
            plugin.getLogger().warning(ConsoleColors.warning("Could not check for updates: " + reason));
        }
    }

    /**
     * Removes one leading v or V only ("vv1" becomes "v1"); null becomes "", which compareVersions
     * reads as the single part 0.
     */
    private static String stripPrefix(String version) {
        if (version == null) {
            return "";
        }
        if (version.startsWith("v") || version.startsWith("V")) {
            return version.substring(1);
        }
        return version;
    }

    /**
     * Compares two versions numerically part by part (1.50 is newer than 1.6).
     * Missing or non-numeric parts count as 0.
     *
     * @return a positive number if a is newer, negative if b is newer, 0 if equal
     */
    private static int compareVersions(String a, String b) {
        // Splits on literal dots; "2.0" against "2" gives length 2, the absent second part of "2"
        // counts as 0, and the two compare equal.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        int length = Math.max(partsA.length, partsB.length);

        for (int i = 0; i < length; i++) {
            int numA = i < partsA.length ? parsePart(partsA[i]) : 0;
            int numB = i < partsB.length ? parsePart(partsB[i]) : 0;
            if (numA != numB) {
                // The first differing part decides: "2.0.9" against "2.1" is settled at the second
                // part, 0 against 1, so 2.1 is newer.
                return Integer.compare(numA, numB);
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        try {
            // Trimming accepts " 5"; a part beyond int range also throws NumberFormatException and
            // counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
