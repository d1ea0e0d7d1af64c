/*
 * Checks that progress and grants outlive a restart. Two players make progress; one quits and one
 * stays online. After the server restarts, the restored counts feed into further tracking. The
 * helpers share the running x coordinate and read state through the plugin instance of whichever
 * server is current.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import norveto.premiumAdvancements.database.DatabaseManager;
import standin.StandInPlayer;

class PersistenceTest extends ServerTest {

    /**
     * Two entries in flow-style YAML, indented two spaces under advancements: once the text block
     * strips its common indent.
     */
    private static final String MINER_AND_GEM = """
              miner: {title: Miner, description: Stone, icon: STONE, trigger: BREAK_BLOCK, block: STONE, amount: 5}
              gem: {title: Gem, description: Diamond, icon: DIAMOND, trigger: BREAK_BLOCK, block: DIAMOND_ORE}
            """;

    /**
     * The next x for a broken stone. It keeps rising across players and restarts, so no break
     * reuses a position.
     */
    private int x;

    private void breakStone(StandInPlayer player, int times) {
        for (int i = 0; i < times; i++) {
            server.breakBlock(player, Material.STONE, x++, 64, 0);
        }
        settle(1);
    }

    private BaseAdvancement tab(String id) {
        return plugin().getAdvancementManager().getAdvancement(id).getApiAdvancement();
    }

    private DatabaseManager db() {
        return plugin().getDatabaseManager();
    }

    /**
     * Progress saved on quit (Anna) and on stop (Ben, still online), and a completed advancement, come back
     * into the fresh tab after a restart; the restored count goes on to completion.
     */
    @Test
    void progressAndCompletionComeBackAfterRestart() {
        advancements(MINER_AND_GEM);
        start();
        StandInPlayer anna = join("RewAnna", false);
        StandInPlayer ben = join("RewBen", false);
        breakStone(anna, 2);
        breakStone(ben, 2);
        server.breakBlock(ben, Material.DIAMOND_ORE, 0, 60, 0);
        server.quit(anna);
        settle(2);
        // Anna's quit has already written her count of 2 to the database.
        assertEquals(2, db().getProgress(anna.getUniqueId(), "miner"));

        restart();
        anna = join("RewAnna", false);
        ben = join("RewBen", false);
        assertEquals(2, tab("miner").getProgression(anna));
        assertEquals(2, tab("miner").getProgression(ben));
        assertTrue(tab("gem").isGranted(ben));
        // The 2 restored breaks plus 2 more make 4 of 5, so the advancement is not yet granted;
        // one more break makes 5.
        breakStone(anna, 2);
        assertFalse(tab("miner").isGranted(anna));
        breakStone(anna, 1);
        assertTrue(tab("miner").isGranted(anna));
        assertTrue(db().hasAdvancement(anna.getUniqueId(), "miner"));
    }
}
