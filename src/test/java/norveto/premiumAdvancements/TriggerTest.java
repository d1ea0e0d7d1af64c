package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import io.papermc.paper.event.player.PlayerTradeEvent;
import standin.StandInEntity;
import standin.StandInInventory;
import standin.StandInPlayer;
import standin.StandInPlayerInventory;

class TriggerTest extends ServerTest {

    /** An advancements.yml entry titled by its id; {@code extra} lines are indented by four spaces. */
    private static String adv(String id, String trigger, String extra) {
        // Extra is appended as is, so it must end with a newline for the next entry to start at
        // two spaces.
        return "  " + id + ":\n    title: " + id + "\n    description: d\n    icon: STONE\n    trigger: " + trigger + "\n" + extra;
    }

    private int progression(Player player, String id) {
        // Throws for an unknown id, and while the player is not yet loaded by the
        // UltimateAdvancementAPI plug-in.
        return plugin().getAdvancementManager().getAdvancement(id).getApiAdvancement().getProgression(player);
    }

    /** Granted in the tab and, once the asynchronous write is done, in the database. */
    private boolean granted(Player player, String id) {
        settle(1);
        return plugin().getAdvancementManager().getAdvancement(id).getApiAdvancement().isGranted(player)
                && plugin().getDatabaseManager().hasAdvancement(player.getUniqueId(), id);
    }

    // BREAK_BLOCK: block filter, 2 s cooldown per location, grant at the amount with toast, chat and the set sound.
    @Test
    void breakBlockCountsMatchingBlocksOncePerLocationWithinTwoSeconds() throws InterruptedException {
        advancements(adv("miner", "BREAK_BLOCK", "    block: DIAMOND_ORE\n    amount: 3\n"
                + "    display:\n      frame: GOAL\n      announceChat: true\n"
                + "    sound:\n      type: ENTITY_PLAYER_LEVELUP\n      volume: 0.5\n      pitch: 2.0\n"));
        start();
        StandInPlayer p = join("TrgAda", false);
        // Stone does not match the DIAMOND_ORE filter.
        server.breakBlock(p, Material.STONE, 0, 64, 1);
        assertEquals(0, progression(p, "miner"));
        server.breakBlock(p, Material.DIAMOND_ORE, 0, 64, 1);
        // The same location again within two seconds counts once, so progress is 1, not 2.
        server.breakBlock(p, Material.DIAMOND_ORE, 0, 64, 1);
        assertEquals(1, progression(p, "miner"));
        // A new location counts at once: 2 of 3.
        server.breakBlock(p, Material.DIAMOND_ORE, 0, 64, 2);
        assertEquals(2, progression(p, "miner"));
        assertFalse(p.getSeen().contains("toast: miner"));
        // Just past the two-second cooldown, so z = 2 counts again and makes 3, the amount.
        Thread.sleep(2100);
        server.breakBlock(p, Material.DIAMOND_ORE, 0, 64, 2);
        assertTrue(granted(p, "miner"));
        assertTrue(p.getSeen().containsAll(List.of("toast: miner", "sound: ENTITY_PLAYER_LEVELUP volume 0.5 pitch 2.0",
                "chat: TrgAda has reached the goal [miner]")));
    }

    // Pickup and craft count the stack's amount (a shift-click craft, times the scarcest ingredient); the action bar
    // shows progress unless switched off per advancement (display.showActionBar) or globally
    // (progression.show-actionbar).
    @Test
    void amountPerEventAndActionBarSwitches() {
        advancements(adv("collector", "OBTAIN_ITEM", "    itemType: DIAMOND\n    amount: 8\n")
                + adv("crafter", "CRAFT_ITEM", "    itemType: TORCH\n    amount: 8\n    display:\n      showActionBar: false\n")
                + adv("sticks", "CRAFT_ITEM", "    itemType: STICK\n    amount: 8\n"));
        start();
        StandInPlayer p = join("TrgBea", false);
        server.pickup(p, Material.DIAMOND, 5);
        server.craft(p, Material.TORCH, 4);
        assertEquals(5, progression(p, "collector"));
        assertEquals(4, progression(p, "crafter"));
        // Only the collector's bar appears, as progress/amount (5/8); crafter has its bar switched
        // off.
        assertEquals(List.of("actionbar: §6collector §8» §e5§7/§e8"),
                p.getSeen().stream().filter(s -> s.startsWith("actionbar:")).toList());
        server.pickup(p, Material.DIAMOND, 3);
        server.craft(p, Material.TORCH, 4);
        // 5 + 3 = 8 diamonds and 4 + 4 = 8 torches reach both amounts.
        assertTrue(granted(p, "collector") && granted(p, "crafter"));
        p.getOpenInventory().getTopInventory().setItem(1, new ItemStack(Material.OAK_PLANKS, 2));
        p.getOpenInventory().getTopInventory().setItem(3, new ItemStack(Material.OAK_PLANKS, 5));
        // The scarcer stack holds 2 planks, so the shift-click crafts 4 × 2 = 8 sticks, exactly
        // the amount.
        server.getPluginManager().callEvent(new CraftItemEvent(p.getOpenInventory(), new ItemStack(Material.STICK, 4), ClickType.SHIFT_LEFT));
        assertTrue(granted(p, "sticks"));

        stop();
        // The update check stays on a local closed port; only show-actionbar is under test.
        write("config.yml", "update-checker:\n  api-url: http://127.0.0.1:9\nprogression:\n  show-actionbar: false\n");
        start();
        StandInPlayer q = join("TrgBeb", false);
        server.pickup(q, Material.DIAMOND, 5);
        // Progress still counts with the bar switched off globally.
        assertEquals(5, progression(q, "collector"));
        assertTrue(q.getSeen().stream().noneMatch(s -> s.startsWith("actionbar:")));
    }

    // TRAVEL_DISTANCE: the first move only sets the start; later moves add their distance up to the amount
    // (walked a block a move, as players move in small steps), after a restart on top of the stored progress; a reset
    // part way starts it again from zero; a longer step past the amount (a glide, a boat) completes it.
    @Test
    void travelDistanceAddsMovesAfterTheFirst() {
        advancements(adv("walker", "TRAVEL_DISTANCE", "    amount: 10\n"));
        start();
        StandInPlayer p = join("TrgCid", false);
        server.move(p, 3, 64, 0, "walk");
        // The first move only sets the start.
        assertEquals(0, progression(p, "walker"));
        server.move(p, 3, 64, 4, "walk");
        // z from 0 to 4 adds 4 blocks.
        assertEquals(4, progression(p, "walker"));
        restart();
        p = join("TrgCid", false);
        // After the restart the stored 4 remains, and this first move again only sets the start.
        server.move(p, 3, 64, 4, "walk");
        for (int z = 5; z < 10; z++) {
            server.move(p, 3, 64, z, "walk");
        }
        // z = 5 to 9 adds 5, so 4 + 5 = 9, one short of 10.
        assertFalse(granted(p, "walker"));
        server.move(p, 3, 64, 10, "walk");
        assertTrue(granted(p, "walker"));

        StandInPlayer q = join("TrgCie", false);
        server.move(q, 3, 64, 0, "walk");
        server.move(q, 3, 64, 4, "walk");
        server.command(server.getConsoleSender(), "padv reset TrgCie walker");
        // The reset cleared the 4 but not the last position, so this move adds 1 from z = 4.
        server.move(q, 3, 64, 5, "walk");
        assertEquals(1, progression(q, "walker"));
        // A 10-block step takes 1 past the amount of 10 and completes it.
        server.move(q, 3, 64, 15, "walk");
        assertTrue(granted(q, "walker"));
    }

    // DEATH with deathCause FALL: another cause doesn't count; a fall is granted on respawn, not before.
    @Test
    void deathWithCauseIsGrantedOnRespawn() {
        advancements(adv("splat", "DEATH", "    deathCause: FALL\n"));
        start();
        StandInPlayer p = join("TrgDot", false);
        // Lava is not the FALL cause and must not count.
        server.die(p, DamageCause.LAVA, null, null);
        server.respawn(p);
        settle(2);
        assertFalse(granted(p, "splat"));
        server.die(p, DamageCause.FALL, null, null);
        settle(2);
        // A fall death alone is not yet a grant; it waits for the respawn.
        assertFalse(granted(p, "splat"));
        server.respawn(p);
        settle(2);
        assertTrue(granted(p, "splat"));
    }

    // JOIN, and the inventory backfill on join: items already held complete OBTAIN_ITEM or count towards it.
    @Test
    void joinGrantsAndBackfillsHeldItems() {
        advancements(adv("welcome", "JOIN", "") + adv("diamonds", "OBTAIN_ITEM", "    itemType: DIAMOND\n    amount: 5\n")
                + adv("emeralds", "OBTAIN_ITEM", "    itemType: EMERALD\n    amount: 10\n"));
        start();
        // The items are added right after joining, and the backfill must still see them within
        // settle(12).
        StandInPlayer p = server.join("TrgEli", false);
        StandInPlayerInventory inventory = (StandInPlayerInventory) p.getInventory();
        inventory.addItem(new ItemStack(Material.DIAMOND, 5));
        inventory.addItem(new ItemStack(Material.EMERALD, 3));
        settle(12);
        assertTrue(granted(p, "welcome") && granted(p, "diamonds"));
        // 3 emeralds count towards 10 without granting.
        assertEquals(3, progression(p, "emeralds"));
    }

    // requires: nothing counts (and the player is told) until the required one is done; conditions.worlds and
    // conditions.permission: nothing counts outside the world or without the permission; nor does a break, place or
    // pickup that another plug-in cancels.
    @Test
    void requirementsAndConditionsGateProgress() {
        advancements(adv("first", "PLACE_BLOCK", "") + adv("second", "BREAK_BLOCK", "    requires: [first]\n")
                + adv("nether", "KILL", "    conditions:\n      worlds: [world_nether]\n")
                + adv("vip", "KILL", "    conditions:\n      permission: trg.vip\n")
                + adv("breaks", "BREAK_BLOCK", "    amount: 9\n") + adv("places", "PLACE_BLOCK", "    amount: 9\n")
                + adv("pickups", "OBTAIN_ITEM", "    amount: 9\n"));
        start();
        StandInPlayer p = join("TrgFin", false);
        // Breaking before first is done gives the message and no progress on second.
        server.breakBlock(p, Material.STONE, 0, 64, 0);
        assertFalse(granted(p, "second"));
        assertTrue(p.getMessages().contains("§6§lPremiumAdvancements §8» §7§cYou must complete §6first §cbefore §6second§c!"));
        server.placeBlock(p, Material.STONE, 1, 64, 0);
        assertTrue(granted(p, "first"));
        server.breakBlock(p, Material.STONE, 2, 64, 0);
        assertTrue(granted(p, "second"));

        // In the main world and without trg.vip, neither kill counts.
        server.kill(p, EntityType.ZOMBIE);
        assertFalse(granted(p, "nether") || granted(p, "vip"));
        server.changeWorld(p, server.getWorld("world_nether"));
        server.kill(p, EntityType.ZOMBIE);
        assertTrue(granted(p, "nether"));
        assertFalse(granted(p, "vip"));
        p.addPermission("trg.vip");
        server.kill(p, EntityType.ZOMBIE);
        assertTrue(granted(p, "vip"));

        // Cancels every cancellable event, like a protection plug-in; the counts below must not
        // grow.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(Event event) {
                if (event instanceof Cancellable cancellable) {
                    cancellable.setCancelled(true);
                }
            }
        }, plugin());
        server.breakBlock(p, Material.STONE, 3, 64, 0);
        server.placeBlock(p, Material.STONE, 4, 64, 0);
        server.pickup(p, Material.DIAMOND, 5);
        // breaks holds the two earlier breaks and places the one earlier place; the cancelled ones
        // add nothing.
        assertEquals(List.of(2, 1, 0), Stream.of("breaks", "places", "pickups").map(id -> progression(p, id)).toList());
    }

    // Handlers of other shapes: a delayed dimension check, crop maturity (sugar cane's age is no maturity), the anvil's
    // output slot (not the player's own slot of that number), armour put on by a right-click in the air (which arrives
    // cancelled), and bed, sheep, profession and killed entity filters (a KILL advancement without an entity counts any
    // kill).
    @Test
    void otherTriggersApplyTheirFilters() {
        advancements(adv("portal", "ENTER_DIMENSION", "    dimension: NETHER\n") + adv("harvest", "HARVEST", "    amount: 2\n")
                + adv("sleep", "SLEEP", "    bedColor: RED\n") + adv("shear", "SHEAR", "    sheepColor: BLACK\n")
                + adv("trade", "TRADE", "    villagerProfession: LIBRARIAN\n") + adv("anvil", "ANVIL_USE", "")
                + adv("helmet", "ARMOR_EQUIP", "    itemType: IRON_HELMET\n")
                + adv("zombie", "KILL", "    itemType: ZOMBIE_SPAWN_EGG\n") + adv("anykill", "KILL", ""));
        start();
        StandInPlayer p = join("TrgGus", false);
        // None of these may be granted by the first round of non-matching events.
        List<String> filtered = List.of("harvest", "sleep", "shear", "trade", "anvil", "helmet", "zombie");
        StandInInventory anvil = new StandInInventory(InventoryType.ANVIL, 3, "Repair & Name");
        p.openInventory(anvil);
        p.getInventory().setItem(2, new ItemStack(Material.IRON_SWORD));
        // A click past the anvil's three slots lands in the player's inventory, so it must not
        // count as taking the anvil output.
        server.click(p, anvil.getSize() + 2, ClickType.LEFT);
        // Stone is no crop, so nothing is harvested.
        server.breakBlock(p, Material.STONE, 0, 64, 0);
        sleepIn(p, Material.BLUE_BED);
        server.getPluginManager().callEvent(new PlayerShearEntityEvent(p, new StandInEntity.SheepEntity(p.getLocation(), DyeColor.WHITE)));
        server.getPluginManager().callEvent(new PlayerTradeEvent(p, new StandInEntity.VillagerEntity(p.getLocation(), Villager.Profession.FARMER)));
        // A cow is no zombie, but anykill has no entity filter and counts it.
        server.kill(p, EntityType.COW);
        assertTrue(filtered.stream().noneMatch(id -> granted(p, id)));
        assertTrue(granted(p, "anykill"));

        anvil.setItem(2, new ItemStack(Material.IRON_SWORD));
        // Slot 2 of the anvil itself is its output slot.
        server.click(p, 2, ClickType.LEFT);
        settle(1); // the armour check that the click starts
        ItemStack helmet = new ItemStack(Material.IRON_HELMET);
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, helmet, null, EquipmentSlot.HAND));
        // Slot 39 is the helmet slot; the helmet is worn only after the interact event.
        p.getInventory().setItem(39, helmet);
        // Wheat and sugar cane make the 2 harvests; sugar cane counts whatever its age.
        server.breakBlock(p, Material.WHEAT, 1, 64, 0);
        server.breakBlock(p, Material.SUGAR_CANE, 2, 64, 0);
        sleepIn(p, Material.RED_BED);
        server.getPluginManager().callEvent(new PlayerShearEntityEvent(p, new StandInEntity.SheepEntity(p.getLocation(), DyeColor.BLACK)));
        server.getPluginManager().callEvent(new PlayerTradeEvent(p, new StandInEntity.VillagerEntity(p.getLocation(), Villager.Profession.LIBRARIAN)));
        server.kill(p, EntityType.ZOMBIE);
        assertTrue(filtered.stream().allMatch(id -> granted(p, id)));

        server.changeWorld(p, server.getWorld("world_nether"));
        settle(8);
        // settle(8) plus the settle(1) inside this call is still short of the delayed check; the
        // next call settles once more and sees it.
        assertFalse(granted(p, "portal"));
        assertTrue(granted(p, "portal"));
    }

    /**
     * The bed is always placed at 5, 64, 5, and the enter result is always OK.
     */
    private void sleepIn(Player p, Material bed) {
        Block block = p.getWorld().getBlockAt(5, 64, 5);
        block.setType(bed);
        server.getPluginManager().callEvent(new PlayerBedEnterEvent(p, block, PlayerBedEnterEvent.BedEnterResult.OK));
    }
}
