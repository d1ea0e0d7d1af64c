/*
 * Tests the /padv command and its tab completion on the test server from ServerTest. Each test
 * starts from two advancements: cmd_join, which triggers on JOIN and so is granted to both players
 * as they join in the setup, and cmd_dig, which needs three STONE blocks broken and has one
 * command reward. Two players join: CmdAdmin, joined with true, and CmdPlain, joined with false,
 * which the assertions show has no access to the admin sub-commands. Commands are judged by the
 * chat lines they add for the sender, matched by fragments that include the § colour codes of the
 * translated messages.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import standin.StandInPlayer;

/** The /padv commands. */
class CommandTest extends ServerTest {

    StandInPlayer admin;
    StandInPlayer plain;

    @BeforeEach
    void startWithTwoAdvancements() {
        advancements("  cmd_join:\n    title: Hello There\n    description: Join once\n    icon: OAK_SAPLING\n    trigger: JOIN\n"
                + "  cmd_dig:\n    title: Digger\n    description: Dig stone\n    icon: STONE\n    trigger: BREAK_BLOCK\n"
                + "    block: STONE\n    amount: 3\n    hasReward: true\n    rewards: ['say hi']\n");
        // start comes before the joins so that both advancements are loaded when the players
        // arrive and JOIN can grant cmd_join.
        start();
        admin = join("CmdAdmin", true);
        plain = join("CmdPlain", false);
    }

    /**
     * The sender's message count is taken before the command, so the returned lines are only those
     * the command added, not join messages or earlier replies.
     */
    private List<String> run(StandInPlayer sender, String line) {
        int before = sender.getMessages().size();
        server.command(sender, line);
        return sender.getMessages().subList(before, sender.getMessages().size());
    }

    /**
     * A substring match, so a fragment can leave out the text and colour codes around it.
     */
    private static boolean has(List<String> lines, String fragment) {
        return lines.stream().anyMatch(l -> l.contains(fragment));
    }

    /**
     * Goes through the plugin's manager to the API advancement, whose isGranted and getProgression
     * show the state in the player's advancement tab, apart from the database.
     */
    private BaseAdvancement api(String id) {
        return plugin().getAdvancementManager().getAdvancement(id).getApiAdvancement();
    }

    // The help lists only the commands the sender may use.
    @Test
    void helpShowsWhatTheSenderMayUse() {
        // "padv" with no sub-command answers with the help.
        List<String> all = run(admin, "padv");
        for (String command : List.of("/padv help", "/padv gui", "/padv info", "/padv reload", "/padv placeholders", "/padv reset")) {
            assertTrue(has(all, command), command);
        }
        List<String> some = run(plain, "padv help");
        assertTrue(has(some, "/padv help"));
        // The plain sender still gets the help line but none of gui, info, reload or reset.
        assertFalse(has(some, "/padv gui") || has(some, "/padv info") || has(some, "/padv reload") || has(some, "/padv reset"));
    }

    // Info shows the advancement and its placeholder ids; usage and not-found are answered; placeholders are listed;
    // an unknown sub-command is answered.
    @Test
    void infoPlaceholdersAndUnknown() {
        // Each expected line carries the colour codes of its field; the amount 3 and block STONE
        // come from the setup YAML, and the three placeholder names are built from the id cmd_dig.
        List<String> info = run(admin, "padv info cmd_dig");
        for (String line : List.of("ID: §fcmd_dig", "Title: §6Digger", "Trigger: §eBREAK_BLOCK", "Amount required: §f3",
                "Block: §fSTONE", "Has command rewards", "%premiumadvancements_progress_cmd_dig%",
                "%premiumadvancements_completed_cmd_dig%", "%premiumadvancements_percent_cmd_dig%")) {
            assertTrue(has(info, line), line);
        }
        assertTrue(has(run(admin, "padv info nope"), "Advancement §fnope §cnot found"));
        assertTrue(has(run(admin, "padv info"), "Usage: /padv info <id>"));

        List<String> placeholders = run(admin, "padv placeholders");
        for (String p : List.of("completed", "total", "progress_<id>", "completed_<id>", "percent", "percent_<id>", "latest", "ranking")) {
            assertTrue(has(placeholders, "%premiumadvancements_" + p + "%"), p);
        }

        // "frobnicate" is only a name that no sub-command has.
        List<String> unknown = run(admin, "padv frobnicate");
        assertTrue(has(unknown, "Unknown sub-command: §ffrobnicate"));
        assertTrue(has(unknown, "Type §e/padv help"));
    }

    // Reset of one completed advancement: revoked in the tab and the database, both told; it can be earned again.
    @Test
    void resetOneAdvancement() {
        // Preconditions: joining has granted cmd_join both in the tab and in the database.
        assertTrue(api("cmd_join").isGranted(plain));
        assertTrue(plugin().getDatabaseManager().hasAdvancement(plain.getUniqueId(), "cmd_join"));

        assertTrue(has(run(admin, "padv reset CmdPlain cmd_join"), "Reset §6Hello There §afor §eCmdPlain"));
        // The admin's reply is checked at once, but the revocation is checked only after
        // settle(1).
        settle(1);
        assertFalse(api("cmd_join").isGranted(plain));
        assertFalse(plugin().getDatabaseManager().hasAdvancement(plain.getUniqueId(), "cmd_join"));
        // The reset player is told as well as the admin.
        assertTrue(has(plain.getMessages(), "Your advancement §6Hello There §ehas been reset"));

        // Nothing left to reset: answered.
        assertTrue(has(run(admin, "padv reset CmdPlain cmd_join"), "CmdPlain §7has no progress"));
    }

    // Reset all: partial progress reaches the database by the 30-second autosave; completed and partly done
    // advancements are cleared, progress starts again from zero.
    @Test
    void resetAll() {
        // Two of the three stone blocks cmd_dig needs, at different positions, so it stays
        // incomplete with progress 2.
        server.breakBlock(plain, Material.STONE, 1, 60, 1);
        server.breakBlock(plain, Material.STONE, 2, 60, 1);
        settle(600); // the 30-second save
        // 2 matches the two breaks above and shows partial progress reached the database without
        // completing cmd_dig.
        assertEquals(2, plugin().getDatabaseManager().getProgress(plain.getUniqueId(), "cmd_dig"));

        // The count 2 is cmd_join, completed, plus cmd_dig, in progress.
        assertTrue(has(run(admin, "padv reset CmdPlain all"), "Reset §e2 §aadvancement(s) for §eCmdPlain"));
        settle(1);
        assertTrue(has(plain.getMessages(), "Your advancements have been reset"));
        assertFalse(api("cmd_join").isGranted(plain));
        assertFalse(plugin().getDatabaseManager().hasAdvancement(plain.getUniqueId(), "cmd_join"));
        // Progress is back to 0 in both the tab and the database.
        assertEquals(0, api("cmd_dig").getProgression(plain));
        assertEquals(0, plugin().getDatabaseManager().getProgress(plain.getUniqueId(), "cmd_dig"));

        // One more break gives 1, not 3: counting restarts from zero rather than from the earlier
        // 2.
        server.breakBlock(plain, Material.STONE, 3, 60, 1);
        assertEquals(1, api("cmd_dig").getProgression(plain));
    }

    // Unknown player or advancement, usage, and a sender without premiumadvancements.reset are answered; nothing is reset.
    @Test
    void resetRefusals() {
        // CmdNobody never joined, so the name matches no player.
        assertTrue(has(run(admin, "padv reset CmdNobody all"), "Player §fCmdNobody §cnot found"));
        assertTrue(has(run(admin, "padv reset CmdPlain nope"), "Advancement §fnope §cnot found"));
        // No advancement argument, so only the usage is shown.
        assertTrue(has(run(admin, "padv reset CmdPlain"), "Usage: /padv reset"));
        // CmdPlain lacks premiumadvancements.reset; the next line shows the admin's cmd_join was
        // left granted.
        assertTrue(has(run(plain, "padv reset CmdAdmin all"), "You don't have permission"));
        assertTrue(api("cmd_join").isGranted(admin));
    }

    // Tab completion: sub-commands by permission, ids after info, online players after reset, then "all" and ids.
    @Test
    void tabCompletion() {
        // Suggestions keep a fixed order, not an alphabetical one.
        assertEquals(List.of("help", "gui", "info", "reload", "placeholders", "reset"), server.tabComplete(admin, "padv "));
        assertEquals(List.of("help"), server.tabComplete(plain, "padv "));
        assertEquals(List.of("reload", "reset"), server.tabComplete(admin, "padv re"));
        assertEquals(List.of("cmd_join", "cmd_dig"), server.tabComplete(admin, "padv info "));
        assertEquals(List.of("cmd_dig"), server.tabComplete(admin, "padv info cmd_d"));
        assertEquals(List.of("CmdAdmin", "CmdPlain"), server.tabComplete(admin, "padv reset "));
        // Matching ignores case: "cmdp" finds CmdPlain.
        assertEquals(List.of("CmdPlain"), server.tabComplete(admin, "padv reset cmdp"));
        // After the player name, "all" comes first, then the ids in the order of the YAML.
        assertEquals(List.of("all", "cmd_join", "cmd_dig"), server.tabComplete(admin, "padv reset CmdPlain "));
        // "A" matches "all" regardless of case, and neither id starts with a.
        assertEquals(List.of("all"), server.tabComplete(admin, "padv reset CmdPlain A"));
    }
}
