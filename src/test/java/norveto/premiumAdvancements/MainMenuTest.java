/*
 * Checks the admin list opened by /padv gui: how entries are drawn, how left and right clicks lead
 * to the edit menu and the delete confirmation, and what a delete leaves in advancements.yml. Each
 * test writes its own advancements and starts the server. After each action it reads the file
 * again through file(), so the checks see what is on disk, not what the plugin holds. The last
 * test covers the command's permission and player-only rules.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class MainMenuTest extends ServerTest {

    /**
     * Loads advancements.yml afresh on each call, so a check made after a delete sees the current
     * file.
     */
    private YamlConfiguration file() {
        return YamlConfiguration.loadConfiguration(new File(dataFolder(), "advancements.yml"));
    }

    // The list, left-click edits, right-click asks; cancel keeps, confirm deletes, and an entry skipped
    // at load stays in the file.
    @Test
    void listsEditsAndDeletes() {
        // The unfinished entry has no description, icon or trigger, so it is not listed, yet it
        // must survive deletes of other entries.
        advancements("  first:\n    title: First One\n    description: d\n    icon: DIRT\n    trigger: JOIN\n"
                + "  second:\n    title: Second One\n    description: d\n    icon: DIRT\n    trigger: JOIN\n"
                + "  unfinished:\n    title: Unfinished\n");
        start();
        StandInPlayer anna = join("GuiAnna", true);
        server.command(anna, "padv gui");
        var view = anna.getOpenInventory();
        assertEquals("§8Premium Advancements", view.getTitle());
        // Entries fill from slot 10 in file order: first is in 10 and second in 11.
        assertEquals("§6First One", view.getTopInventory().getItem(10).getItemMeta().getDisplayName());
        assertEquals("§6Second One", view.getTopInventory().getItem(11).getItemMeta().getDisplayName());
        assertTrue(view.getTopInventory().getItem(11).getItemMeta().getLore().contains("§7ID: §fsecond"));
        assertEquals("§a§lCreate Advancement", view.getTopInventory().getItem(49).getItemMeta().getDisplayName());
        // a single page: no previous/next arrows
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, view.getTopInventory().getItem(45).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, view.getTopInventory().getItem(53).getType());

        server.click(anna, 10, ClickType.LEFT);
        assertEquals("§8Edit: First One", anna.getOpenInventory().getTitle());
        // Slot 53 of the edit menu leads back to the list.
        server.click(anna, 53, ClickType.LEFT);
        server.click(anna, 11, ClickType.RIGHT);
        assertEquals("§cConfirm Delete", anna.getOpenInventory().getTitle());
        // Slot 15 of the confirmation cancels: the list comes back and second is still in the
        // file.
        server.click(anna, 15, ClickType.LEFT);
        assertEquals("§8Premium Advancements", anna.getOpenInventory().getTitle());
        assertTrue(file().contains("advancements.second"));

        server.click(anna, 11, ClickType.RIGHT);
        // Slot 11 confirms the delete. With second gone and unfinished never listed, only first
        // remains, so slot 11 is empty.
        server.click(anna, 11, ClickType.LEFT);
        assertEquals("§8Premium Advancements", anna.getOpenInventory().getTitle());
        assertNull(anna.getOpenInventory().getTopInventory().getItem(11));
        assertTrue(anna.getMessages().stream().anyMatch(m -> m.contains("Second One") && m.contains("deleted")));
        assertFalse(file().contains("advancements.second"));
        assertTrue(file().contains("advancements.first"));
        assertEquals("Unfinished", file().getString("advancements.unfinished.title"));
    }

    // A click resolves against the page drawn for the one who clicks, not against another admin's page.
    @Test
    void clicksResolveOnTheClickersPage() {
        advancements("  mine:\n    title: Mine\n    description: d\n    icon: STONE\n    trigger: BREAK_BLOCK\n"
                + "  build:\n    title: Build\n    description: d\n    icon: DIRT\n    trigger: PLACE_BLOCK\n");
        start();
        StandInPlayer anna = join("GuiAnna", true);
        StandInPlayer ben = join("GuiBen", true);
        server.command(anna, "padv gui");
        server.command(ben, "padv gui");
        // Ben deletes Mine, which sat in slot 10 on both admins' pages.
        server.click(ben, 10, ClickType.RIGHT);
        server.click(ben, 11, ClickType.LEFT);
        // Ben's page now shows Build in slot 10; Anna's still shows Mine, which is gone
        server.click(anna, 10, ClickType.RIGHT);
        assertEquals("§8Premium Advancements", anna.getOpenInventory().getTitle());
        assertTrue(file().contains("advancements.build"));
    }

    // The menu is for players holding premiumadvancements.admin only.
    @Test
    void refusesOthers() {
        start();
        StandInPlayer ben = join("GuiBen", false);
        server.command(ben, "padv gui");
        assertTrue(ben.getMessages().stream().anyMatch(m -> m.contains("You don't have permission")));
        // A crafting top inventory means the player's own view stayed open and no menu was shown.
        assertEquals(InventoryType.CRAFTING, ben.getOpenInventory().getTopInventory().getType());
        server.command(server.getConsoleSender(), "padv gui");
        assertTrue(server.getConsoleMessages().stream().anyMatch(m -> m.contains("Only players can use this command")));
    }
}
