package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import standin.StandInPlayer;

/** /padv reload; config.yml and the language read again are in LanguageTest. */
class ReloadTest extends ServerTest {

    /**
     * %s takes the title; with amount 2, one break before the reload and one after complete it.
     */
    private static final String DIG = "  rl_dig:\n    title: %s\n    description: Dig stone\n    icon: STONE\n"
            + "    trigger: BREAK_BLOCK\n    block: STONE\n    amount: 2\n";

    // advancements.yml changed while the server runs is read again, and the reloaded advancements keep
    // their place in the tab, so tracking goes on.
    @Test
    void readsAdvancementsAgainAndTrackingGoesOn() {
        advancements(DIG.formatted("Digger"));
        start();
        StandInPlayer player = join("CmdRita", true);
        // The tab object is taken before the reload and checked after it, so the reload must keep
        // this same advancement counting.
        BaseAdvancement tab = plugin().getAdvancementManager().getAdvancement("rl_dig").getApiAdvancement();
        server.breakBlock(player, Material.STONE, 1, 60, 1);
        assertEquals(1, tab.getProgression(player));

        // Only the title changes; the id stays rl_dig.
        advancements(DIG.formatted("Deep Digger"));
        server.command(player, "padv reload");
        assertTrue(player.getMessages().contains("§6§lPremiumAdvancements §8» §aConfiguration reloaded!"));
        server.command(player, "padv info rl_dig");
        assertTrue(player.getMessages().contains("§7Title: §6Deep Digger"));

        server.breakBlock(player, Material.STONE, 2, 60, 1);
        // The 1 from before the reload plus this break reaches the amount of 2.
        assertEquals(2, tab.getProgression(player));
        assertTrue(tab.isGranted(player));
    }
}
