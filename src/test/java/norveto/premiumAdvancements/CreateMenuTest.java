/*
 * Tests the advancement creation menu through simulated inventory clicks and chat lines, checking
 * item lore, item types, chat replies and the saved advancements.yml. A slot that asks for a value
 * takes the next chat line, after which the menu reopens; input clicks, types and settles so that
 * the reopened menu can be read. The first test covers each kind of field, the id made from the
 * title, Cancel and the world list; the second fills the trial limit of ten from TrialLimitChecker
 * and checks that Save writes nothing.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CreateMenuTest extends ServerTest {

    /**
     * One advancement with the id welcome, so the plugin starts with one loaded.
     */
    private static final String ONE = "  welcome:\n    title: Welcome\n    description: d\n    icon: DIRT\n    trigger: JOIN\n";

    /**
     * Slot 49 of the /padv gui menu opens creation; the title check stops the test at once if it
     * did not.
     */
    private StandInPlayer openCreate(String name) {
        StandInPlayer player = join(name, true);
        server.command(player, "padv gui");
        server.click(player, 49, ClickType.LEFT);
        assertEquals("§8Create Advancement", player.getOpenInventory().getTitle());
        return player;
    }

    /** Clicks a slot that asks for chat input, types the value, and lets the menu reopen. */
    private void input(StandInPlayer player, int slot, String value) {
        server.click(player, slot, ClickType.LEFT);
        server.chat(player, value);
        settle(2);
    }

    /**
     * For the world list, where the menu stays closed between lines, so a single settle is enough.
     */
    private void chat(StandInPlayer player, String line) {
        server.chat(player, line);
        settle(1);
    }

    private void click(StandInPlayer player, int slot, ClickType click) {
        server.click(player, slot, click);
    }

    /**
     * Reads the lore of the item in that slot of the open top inventory; the slot must hold an
     * item.
     */
    private List<String> lore(StandInPlayer player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore();
    }

    private String lastMessage(StandInPlayer player) {
        List<String> messages = player.getMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Loaded from disk on each call, so it shows what the last Save wrote.
     */
    private YamlConfiguration file() {
        return YamlConfiguration.loadConfiguration(new File(dataFolder(), "advancements.yml"));
    }

    // Every kind of input (chat values, refusals, clicks, world list), Save under an id from the title
    // (suffix _1 when taken), and Cancel that drops the draft.
    @Test
    void createsThroughTheMenu() {
        advancements(ONE);
        start();
        StandInPlayer cara = openCreate("GuiCara");
        input(cara, 10, "Dropped");
        // Slot 53 cancels: the typed title is dropped, nothing is written, and the reopened menu
        // shows the title as Undefined again.
        click(cara, 53, ClickType.LEFT);
        assertTrue(lastMessage(cara).contains("Advancement creation cancelled"));
        assertFalse(file().contains("advancements.dropped"));
        server.command(cara, "padv gui");
        click(cara, 49, ClickType.LEFT);
        assertTrue(lore(cara, 10).contains("§7Current: §fUndefined"));

        input(cara, 10, "Stone Breaker");
        assertTrue(lore(cara, 10).contains("§7Current: §fStone Breaker"));
        input(cara, 11, "Break some stone");
        // An invalid material leaves the icon as it was, STONE by default.
        input(cara, 12, "NOT_A_THING");
        assertTrue(lastMessage(cara).contains("Invalid material"));
        assertEquals(Material.STONE, cara.getOpenInventory().getTopInventory().getItem(12).getType());
        // Lower case is accepted and matched to DIAMOND_PICKAXE.
        input(cara, 12, "diamond_pickaxe");
        assertEquals(Material.DIAMOND_PICKAXE, cara.getOpenInventory().getTopInventory().getItem(12).getType());
        input(cara, 19, "NOPE");
        assertTrue(lastMessage(cara).contains("Invalid trigger"));
        input(cara, 19, "harvest");
        assertTrue(lore(cara, 19).contains("§7Current: §eHARVEST"));
        // With trigger HARVEST the block must be a crop: STONE is refused and WHEAT is accepted.
        input(cara, 28, "STONE");
        assertTrue(lastMessage(cara).contains("HARVEST only accepts crop blocks"));
        input(cara, 28, "WHEAT");
        assertTrue(lore(cara, 28).contains("§7Block: §fWHEAT"));

        // Left then right reaches 12, shift-left brings it to 1, and the final right makes 11, the
        // amount saved below, so right adds 10.
        click(cara, 29, ClickType.LEFT);
        click(cara, 29, ClickType.RIGHT);
        assertTrue(lore(cara, 29).contains("§7Current: §f12"));
        click(cara, 29, ClickType.SHIFT_LEFT);
        assertTrue(lore(cara, 29).contains("§7Current: §f1"));
        click(cara, 29, ClickType.RIGHT);

        // Slot 37 turns rewards on, which saves hasReward as true.
        click(cara, 37, ClickType.LEFT);
        // The %player% token is kept as typed.
        input(cara, 38, "give %player% diamond 1");
        assertTrue(lore(cara, 38).contains("§f- give %player% diamond 1"));

        // world input: the menu is closed meanwhile, and the draft must survive it
        click(cara, 42, ClickType.LEFT);
        // Slot 42 starts the world list with the menu closed; settle lets it close before chat
        // starts.
        settle(2);
        // An unknown world is refused and the list stays open for another line.
        chat(cara, "nowhere");
        assertTrue(cara.getMessages().stream().anyMatch(m -> m.contains("World §enowhere §cnot found")));
        chat(cara, "world");
        assertTrue(cara.getMessages().stream().anyMatch(m -> m.contains("World §eworld §aadded")));
        // "done" ends the list and reopens the menu, with the title typed earlier still in the
        // draft.
        chat(cara, "done");
        assertEquals("§8Create Advancement", cara.getOpenInventory().getTitle());
        assertTrue(lore(cara, 10).contains("§7Current: §fStone Breaker"));
        assertTrue(lore(cara, 42).contains("§f- world"));

        // In the create menu slot 49 saves the draft.
        click(cara, 49, ClickType.LEFT);
        assertTrue(lastMessage(cara).contains("Advancement created!"));
        YamlConfiguration saved = file();
        // The id comes from the title: "Stone Breaker" becomes stone_breaker.
        assertEquals("Stone Breaker", saved.getString("advancements.stone_breaker.title"));
        assertEquals("Break some stone", saved.getString("advancements.stone_breaker.description"));
        assertEquals("DIAMOND_PICKAXE", saved.getString("advancements.stone_breaker.icon"));
        assertEquals("HARVEST", saved.getString("advancements.stone_breaker.trigger"));
        assertEquals("WHEAT", saved.getString("advancements.stone_breaker.block"));
        assertEquals(11, saved.getInt("advancements.stone_breaker.amount"));
        assertTrue(saved.getBoolean("advancements.stone_breaker.hasReward"));
        assertEquals(List.of("give %player% diamond 1"), saved.getStringList("advancements.stone_breaker.rewards"));
        assertEquals(List.of("world"), saved.getStringList("advancements.stone_breaker.conditions.worlds"));

        server.command(cara, "padv gui");
        click(cara, 49, ClickType.LEFT);
        // The same title again finds stone_breaker taken and is saved as stone_breaker_1.
        input(cara, 10, "Stone Breaker");
        click(cara, 49, ClickType.LEFT);
        assertEquals("Stone Breaker", file().getString("advancements.stone_breaker_1.title"));

        // a title that leaves no letter or digit for the id gets an adv_ id, as an empty title does
        server.command(cara, "padv gui");
        click(cara, 49, ClickType.LEFT);
        input(cara, 10, "★ ★");
        click(cara, 49, ClickType.LEFT);
        YamlConfiguration symbols = file();
        // Only the adv_ prefix and the stored title are checked, not the rest of the generated id.
        assertTrue(symbols.getConfigurationSection("advancements").getKeys(false).stream()
                .anyMatch(id -> id.startsWith("adv_") && "★ ★".equals(symbols.getString("advancements." + id + ".title"))));
    }

    // Trial limit: with 10 advancements loaded, Save writes nothing.
    @Test
    void trialLimitRefusesAnEleventh() {
        // Builds ten entries, a1 to a10, filling the trial limit.
        StringBuilder ten = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            ten.append("  a").append(i).append(":\n    title: A").append(i)
                    .append("\n    description: d\n    icon: DIRT\n    trigger: JOIN\n");
        }
        advancements(ten.toString());
        start();
        StandInPlayer dan = openCreate("GuiDan");
        input(dan, 10, "Eleventh");
        click(dan, 49, ClickType.LEFT);
        // Still ten keys: Save refused the eleventh and only logged the limit.
        assertEquals(10, file().getConfigurationSection("advancements").getKeys(false).size());
        assertFalse(file().contains("advancements.eleventh"));
        assertTrue(log().contains("Cannot create advancement (limit reached)"));
    }
}
