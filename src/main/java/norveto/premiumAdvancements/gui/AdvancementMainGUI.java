package norveto.premiumAdvancements.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.GUIListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

/**
 * Main admin menu: lists the custom advancements, 21 per page.
 *
 * Left-clicking an advancement opens its edit menu, right-clicking asks to delete it
 * (handled by GUIListener). Slot 45 goes to the previous page, 53 to the next one
 * and 49 opens the create menu.
 */
public class AdvancementMainGUI {

    public static final int ADVANCEMENTS_PER_PAGE = 21;
    /**
     * Three rows of seven inner columns in the 54-slot (6×9) inventory. The length must equal
     * ADVANCEMENTS_PER_PAGE, because the page start uses the constant and the fill loop uses the
     * array length.
     */
    private static final int[] ADVANCEMENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };
    /**
     * Frames the grid. Slot 49 is left out for the create button, and the inner slots 37–43 stay
     * empty.
     */
    private static final int[] BORDER_SLOTS = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 50, 51, 52, 53
    };
    public static final int PREVIOUS_SLOT = 45;
    public static final int CREATE_SLOT = 49;
    public static final int NEXT_SLOT = 53;

    // Player -> (slot -> advancement id) of the page drawn last for that player
    private static final Map<UUID, Map<Integer, String>> slotToId = new HashMap<>();

    private final Player player;
    private final Inventory inv;
    private int page;

    /**
     * Creates the menu at the first page and forgets the page stored for the player.
     *
     * @param player The player who views the menu
     */
    public AdvancementMainGUI(Player player) {
        // Page 0 is drawn first; the stored page is cleared afterwards.
        this(player, 0);
        GUIListener.resetPlayerPage(player.getUniqueId());
    }

    /**
     * Creates the menu at the given page.
     *
     * @param player The player who views the menu
     * @param page   The page to show (0-based)
     */
    public AdvancementMainGUI(Player player, int page) {
        this.player = player;
        this.page = page;
        this.inv = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.main-title"));
        setupItems();
    }

    private void setupItems() {
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        // The order on the pages follows the iteration order of getAdvancements().values().
        List<CustomAdvancement> advancements = new ArrayList<>(
                PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().values());

        // Always at least one page. For example, 0 or 21 advancements give 1 page and 22 give 2.
        int totalPages = Math.max(1, (int) Math.ceil((double) advancements.size() / ADVANCEMENTS_PER_PAGE));
        // Clamps stale or out-of-range pages, such as a last page emptied by a deletion, to [0,
        // totalPages - 1].
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        // Borders (45 and 53 are replaced by the page arrows when they apply)
        ItemStack border = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int slot : BORDER_SLOTS) {
            inv.setItem(slot, border);
        }

        // Advancements of this page
        Map<Integer, String> slots = new HashMap<>();
        // A fresh map replaces the old one, so slots of a previously drawn page no longer resolve
        // to an id.
        slotToId.put(player.getUniqueId(), slots);
        // Page 2 starts at index 42 and shows entries 42–62.
        int start = page * ADVANCEMENTS_PER_PAGE;
        for (int i = 0; i < ADVANCEMENT_SLOTS.length && start + i < advancements.size(); i++) {
            CustomAdvancement adv = advancements.get(start + i);
            inv.setItem(ADVANCEMENT_SLOTS[i], createAdvancementItem(adv, lang));
            slots.put(ADVANCEMENT_SLOTS[i], adv.getId());
        }

        // Slot 45 - Previous page
        if (page > 0) {
            // Labels are 1-based. On page index 1 (shown as 2), the previous page is labelled with
            // page itself, 1.
            inv.setItem(PREVIOUS_SLOT, ItemBuilder.create(Material.ARROW,
                    lang.getMessage("gui.main.previous-page", "{page}", String.valueOf(page))));
        }

        // Slot 49 - Create
        inv.setItem(CREATE_SLOT, ItemBuilder.create(Material.EMERALD,
                lang.getMessage("gui.main.create"),
                lang.getMessage("gui.main.create-lore").split("\n")));

        // Slot 53 - Next page
        if (page < totalPages - 1) {
            // page + 2 is the 1-based number of the next page; index 0 labels its arrow "2".
            inv.setItem(NEXT_SLOT, ItemBuilder.create(Material.ARROW,
                    lang.getMessage("gui.main.next-page", "{page}", String.valueOf(page + 2))));
        }
    }

    private ItemStack createAdvancementItem(CustomAdvancement adv, LanguageManager lang) {
        // A null or air icon falls back to stone, because an air item shows nothing and carries no
        // meta.
        Material icon = adv.getIcon() != null && !adv.getIcon().isAir() ? adv.getIcon() : Material.STONE;
        ItemStack item = new ItemStack(icon);
        ItemMeta meta = item.getItemMeta();
        // If no meta is available, the item is shown without a name or lore.
        if (meta != null) {
            meta.setDisplayName("§6" + adv.getTitle());
            String lore = lang.getMessage("gui.main.item-lore",
                    "{description}", adv.getDescription(),
                    "{trigger}", adv.getTrigger(),
                    "{id}", adv.getId());
            // Each "\n" in the translated lore starts a new lore line.
            meta.setLore(new ArrayList<>(Arrays.asList(lore.split("\n"))));
            if (adv.hasIconCustomModelData()) {
                meta.setCustomModelData(adv.getIconCustomModelData());
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Opens the menu to the player.
     */
    public void open() {
        player.openInventory(inv);
    }

    /**
     * Gets the advancement shown in a slot of the page drawn last for a player.
     *
     * @param uuid    The player who clicked
     * @param rawSlot The clicked slot
     * @return The advancement id, or null if the slot holds no advancement
     */
    public static String getAdvancementIdFromSlot(UUID uuid, int rawSlot) {
        // A player with no drawn page gets null instead of a NullPointerException.
        return slotToId.getOrDefault(uuid, Map.of()).get(rawSlot);
    }
}
