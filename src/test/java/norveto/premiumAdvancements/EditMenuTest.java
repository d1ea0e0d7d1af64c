/*
 * Drives the advancement edit menu with the test server's commands, clicks and chat, then checks
 * the menu's lore and advancements.yml on disk. One admin opens the list, edits the miner entry
 * and saves, then edits it again and backs out. The second half therefore checks that the values
 * saved in the first half survive.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class EditMenuTest extends ServerTest {

    /**
     * Joins the lore lines of the item in a slot of the open menu, so a contains check can find
     * one line among them.
     */
    private String itemLore(StandInPlayer player, int slot) {
        return String.join("\n", player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore());
    }

    // Save writes the changed title and amount and goes back to the list; Back drops the changes.
    @Test
    void savesOrDropsChanges() {
        advancements("  miner:\n    title: Miner\n    description: d\n    icon: DIRT\n    trigger: BREAK_BLOCK\n"
                + "    block: STONE\n    amount: 5\n");
        start();
        StandInPlayer eve = join("GuiEve", true);
        server.command(eve, "padv gui");
        server.click(eve, 10, ClickType.LEFT);
        assertEquals("§8Edit: Miner", eve.getOpenInventory().getTitle());
        // A click on the title field, then a chat line, sets the new title; settle(2) lets the
        // reply reach the menu before its lore is read.
        server.click(eve, 10, ClickType.LEFT);
        server.chat(eve, "Deep Miner");
        settle(2);
        assertTrue(itemLore(eve, 10).contains("§7Current: §fDeep Miner"));
        // A left click on slot 29 raises the amount by one, so 5 becomes 6.
        server.click(eve, 29, ClickType.LEFT);
        assertTrue(itemLore(eve, 29).contains("§7Current: §f6"));
        server.click(eve, 49, ClickType.LEFT);
        assertEquals("§8Premium Advancements", eve.getOpenInventory().getTitle());
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dataFolder(), "advancements.yml"));
        assertEquals("Deep Miner", file.getString("advancements.miner.title"));
        assertEquals(6, file.getInt("advancements.miner.amount"));

        // A snapshot of the saved file, so the Back path below can be shown to leave it byte for
        // byte the same.
        String saved = read("advancements.yml");
        server.click(eve, 10, ClickType.LEFT);
        server.click(eve, 10, ClickType.LEFT);
        server.chat(eve, "Dropped");
        settle(2);
        server.click(eve, 29, ClickType.RIGHT);
        server.click(eve, 53, ClickType.LEFT);
        assertEquals("§8Premium Advancements", eve.getOpenInventory().getTitle());
        assertEquals(saved, read("advancements.yml"));
        server.click(eve, 10, ClickType.LEFT);
        assertEquals("§8Edit: Deep Miner", eve.getOpenInventory().getTitle());
        assertTrue(itemLore(eve, 29).contains("§7Current: §f6"));
    }
}
