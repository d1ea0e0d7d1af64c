package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import me.clip.placeholderapi.PlaceholderAPI;
import standin.StandInPlayer;

class PlaceholderTest extends ServerTest {

    /**
     * Every placeholder, for a player with one advancement of two done and the other at 1/3, behind a player
     * who has done both; an unknown placeholder stays as typed; latest is "None" for a player with none done.
     */
    @Test
    void placeholdersAnswer() {
        // gem needs one DIAMOND_ORE break, miner three STONE breaks.
        advancements("""
                  gem: {title: Gem Finder, description: Diamond, icon: DIAMOND, trigger: BREAK_BLOCK, block: DIAMOND_ORE}
                  miner: {title: Miner, description: Stone, icon: STONE, trigger: BREAK_BLOCK, block: STONE, amount: 3}
                """);
        start();
        StandInPlayer anna = join("RewPia", false);
        StandInPlayer ben = join("RewPete", false);
        StandInPlayer zed = join("RewPaz", false);
        // Anna completes gem and reaches 1 of 3 on miner; Ben below completes both.
        server.breakBlock(anna, Material.DIAMOND_ORE, 0, 60, 0);
        server.breakBlock(anna, Material.STONE, 0, 64, 0);
        server.breakBlock(ben, Material.DIAMOND_ORE, 1, 60, 0);
        for (int i = 0; i < 3; i++) {
            server.breakBlock(ben, Material.STONE, i, 64, 1);
        }
        settle(2);

        String p = "%premiumadvancements_";
        // For Anna: 1 of 2 done gives 50, miner at 1 of 3 gives 33, and she ranks 2nd behind Ben;
        // the unknown placeholder comes back unchanged.
        assertEquals("1 2 1/1 1/3 true false 50 100 33 Gem Finder 2 " + p + "nonsense%",
                PlaceholderAPI.setPlaceholders(anna, p + "completed% " + p + "total% " + p + "progress_gem% "
                        + p + "progress_miner% " + p + "completed_gem% " + p + "completed_miner% " + p + "percent% "
                        + p + "percent_gem% " + p + "percent_miner% " + p + "latest% " + p + "ranking% "
                        + p + "nonsense%"));
        // Zed joined but completed nothing.
        assertEquals("None", PlaceholderAPI.setPlaceholders(zed, p + "latest%"));
    }
}
