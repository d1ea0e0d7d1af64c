/*
 * Runs a per-player chest menu for editing one stored custom advancement. Opening the menu copies
 * the stored advancement into a working copy in tempChanges, keyed by the player's UUID, and
 * records the advancement id in editing and the pending chat step in step. A click in handleClick
 * either changes the working copy and rebuilds the menu, or sets a step, closes the inventory and
 * prompts for chat. handleChatInput then applies the typed value for that step, resets the step to
 * NONE and reopens the menu. Slot 49 writes every field back onto the stored object and forces a
 * save, slot 53 discards the copy, and both call cleanup before returning to the main list.
 */
package norveto.premiumAdvancements.gui;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.AdvancementTriggerListener;
import norveto.premiumAdvancements.listener.GUIListener;
import norveto.premiumAdvancements.listener.PlayerChatInputListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

/**
 * Each instance owns one freshly built inventory for one player and one advancement. Every refresh
 * constructs a new instance, so slots that belonged to an earlier trigger never linger. The edit
 * session itself lives in the static maps, which is why it survives from one instance to the next.
 */
public class AdvancementEditGUI {

    /**
     * Names the chat answer the player owes next. NONE means no input is pending, and
     * getCurrentStep reports it as null. handleChatInput has a case for each value except NONE,
     * and handleClick sets a value just before it closes the inventory to prompt.
     */
    public enum EditStep {
        NONE, TITLE, DESCRIPTION, TRIGGER, BLOCK, ITEM, ENTITY, ICON, ICON_CUSTOM_MODEL_DATA, REWARD_COMMAND, SOUND_TYPE, MONEY_AMOUNT, CUSTOM_MODEL_DATA, REQUIRES, PERMISSION, DIMENSION, PROFESSION, ENCHANTMENT_TYPE, POTION_EFFECT_TYPE, SHEEP_COLOR, BED_COLOR
    }

    /**
     * The viewer of the menu. Its UUID is the key into all three static maps, so two players can
     * edit at the same time without sharing state.
     */
    private final Player player;
    /**
     * The stored advancement this menu was built for. Its title fills the inventory header, and
     * open() compares its id with the working copy's id to decide whether that copy can be reused.
     */
    private final CustomAdvancement advancement;
    /**
     * Filled once by setupItems in the constructor and never updated in place. Any change made
     * after that is shown by building a new AdvancementEditGUI.
     */
    private final Inventory inv;
    /**
     * Maps player UUID to the id of the advancement being edited. isEditing needs this entry and a
     * tempChanges entry together. Both click and chat handlers use the id to fetch the stored
     * advancement again.
     */
    private static final Map<UUID, String> editing = new ConcurrentHashMap<>(); // read on the chat thread too
    /**
     * Maps player UUID to the pending chat step. Clicks write TITLE, ICON and the like, and
     * handleChatInput sets it back to NONE. open() only fills it when absent, so reopening the
     * menu never wipes a step that is already pending.
     */
    private static final Map<UUID, EditStep> step = new HashMap<>();
    /**
     * Holds the per-player working copy that receives every edit. The stored advancement changes
     * only when slot 49 copies these values back, and slot 53 or cleanup throws the copy away.
     */
    private static final Map<UUID, CustomAdvancement> tempChanges = new ConcurrentHashMap<>(); // read on the chat thread too

    /**
     * Builds the complete menu as soon as the object exists, so open() only needs to register the
     * session and show the inventory.
     */
    public AdvancementEditGUI(Player player, CustomAdvancement advancement) {
        this.player = player;
        this.advancement = advancement;
        // 54 slots gives six rows of nine. The {title} placeholder is filled from the stored
        // advancement, not the working copy, so an unsaved title edit appears in slot 10 but not
        // in the header until it is saved.
        this.inv = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.edit-title", "{title}",
                        advancement.getTitle()));
        // Must run after inv is assigned, because every item placement below writes into it.
        setupItems();
    }

    /**
     * Renders every slot from the working copy. Slots 10 to 13, 19, 21 to 23, 30 to 33, 37, 39,
     * 40, 42, 43, 49 and 53 are always placed. Slots 20, 28 and 29 depend on the trigger string,
     * and slot 38 on whether rewards are on. Where two blocks write the same slot, the later
     * setItem wins.
     */
    private void setupItems() {
        UUID uuid = player.getUniqueId();
        // Falls back to the stored advancement when there is no working copy yet. That is the case
        // on the first open of a session, because open() stores the copy only after the
        // constructor has already run setupItems. The fallback keeps that first render showing the
        // same values the new copy will hold.
        CustomAdvancement temp = tempChanges.getOrDefault(uuid, advancement);
        // Read on every render. When the global action-bar setting is off, slot 32 shows a barrier
        // instead of the per-advancement toggle.
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarEnabled();
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        // Slot 10 shows the current title. A click there starts the TITLE chat step.
        inv.setItem(10, ItemBuilder.create(Material.NAME_TAG,
                lang.getMessage("creation.title-slot"),
                lang.getMessage("creation.title-current", "{title}", temp.getTitle()),
                lang.getMessage("creation.title-click")));
        // Slot 11 shows the current description. A click there starts the DESCRIPTION chat step.
        inv.setItem(11, ItemBuilder.create(Material.BOOK,
                lang.getMessage("creation.description-slot"),
                lang.getMessage("creation.description-current", "{description}", temp.getDescription()),
                lang.getMessage("creation.description-click")));
        // Built from the icon material itself so the slot previews the real icon. getItemMeta
        // returns null for materials that carry no meta, such as AIR; in that case the bare stack
        // goes in with no name or lore.
        ItemStack iconItem = new ItemStack(temp.getIcon());
        ItemMeta iconMeta = iconItem.getItemMeta();
        if (iconMeta != null) {
            iconMeta.setDisplayName(lang.getMessage("creation.icon-slot"));
            List<String> lore = new ArrayList<>();
            lore.add(lang.getMessage("creation.icon-current", "{icon}", temp.getIcon().name()));
            lore.add(lang.getMessage("creation.icon-click"));
            iconMeta.setLore(lore);
            // Copies the icon's custom model data onto the preview so a resource-pack model shows
            // here too. The chat and click handlers store -1 when the player turns this off.
            if (temp.hasIconCustomModelData()) {
                iconMeta.setCustomModelData(temp.getIconCustomModelData());
            }
            iconItem.setItemMeta(iconMeta);
        }
        inv.setItem(12, iconItem);
        // Slot 13 uses a name tag when icon model data is set and paper when it is not. The
        // enabled label carries the number through {cmd}; for example, 5 shows as 5.
        if (temp.hasIconCustomModelData()) {
            // The regex "\\n" matches the newline character, exactly as the "\n" split used
            // elsewhere does. Each line of the localized text becomes its own lore line.
            String[] cmdLore = lang.getMessage("creation.icon-cmd-lore").split("\\n");
            inv.setItem(13,
                    ItemBuilder.create(Material.NAME_TAG,
                            lang.getMessage("creation.icon-cmd-slot-enabled", "{cmd}",
                                    String.valueOf(temp.getIconCustomModelData())),
                            cmdLore));
        } else {
            String[] cmdLore = lang.getMessage("creation.icon-cmd-lore").split("\\n");
            inv.setItem(13,
                    ItemBuilder.create(Material.PAPER,
                            lang.getMessage("creation.icon-cmd-slot-disabled"),
                            cmdLore));
        }
        // Slot 19 shows the trigger name. Clicking it starts the TRIGGER chat step, which accepts
        // only the names listed in handleChatInput.
        List<String> triggerLore = new ArrayList<>();
        triggerLore.add(lang.getMessage("creation.trigger-current", "{trigger}", temp.getTrigger()));
        triggerLore.add(lang.getMessage("creation.trigger-click"));
        inv.setItem(19, ItemBuilder.create(Material.TRIPWIRE_HOOK,
                lang.getMessage("creation.trigger-slot"),
                triggerLore.toArray(new String[0])));
        if (temp != null) {
            // Block-based triggers use slot 28 for the block filter and slot 29 for the count. A
            // barrier with the "any" text stands in when no block is set, because getBlockType is
            // null in that case.
            if (temp.getTrigger().equals("BREAK_BLOCK") || temp.getTrigger().equals("PLACE_BLOCK")
                    || temp.getTrigger().equals("HARVEST") || temp.getTrigger().equals("SNIFF")) {
                inv.setItem(28,
                        ItemBuilder.create(temp.getBlockType() != null ? temp.getBlockType() : Material.BARRIER,
                                lang.getMessage("creation.block-slot"),
                                temp.getBlockType() != null
                                        ? lang.getMessage("creation.block-current", "{block}",
                                                temp.getBlockType().name())
                                        : lang.getMessage("creation.block-any")));
                // The amount slot lists the current count first, then each line of the shared
                // controls text. This same lore pattern repeats for every amount slot below.
                String[] amountControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amountLore = new ArrayList<>();
                amountLore
                        .add(lang.getMessage("creation.amount-current", "{amount}",
                                String.valueOf(temp.getRequiredAmount())));
                amountLore.addAll(Arrays.asList(amountControls));
                inv.setItem(29,
                        ItemBuilder.create(Material.PAPER,
                                lang.getMessage("creation.amount-slot"),
                                amountLore.toArray(new String[0])));
            }
            // Item-based triggers put the item filter in slot 28. Their slot 29 count comes from
            // the combined block further down.
            if (temp.getTrigger().equals("OBTAIN_ITEM") || temp.getTrigger().equals("CRAFT_ITEM")
                    || temp.getTrigger().equals("SMELT_ITEM") ||
                    temp.getTrigger().equals("FISH") || temp.getTrigger().equals("CONSUME") ||
                    temp.getTrigger().equals("EAT") || temp.getTrigger().equals("DROP_ITEM")
                    || temp.getTrigger().equals("ARMOR_EQUIP") || temp.getTrigger().equals("FILL_BUCKET") ||
                    temp.getTrigger().equals("EMPTY_BUCKET")) {
                inv.setItem(28,
                        ItemBuilder.create(temp.getItemType() != null ? temp.getItemType() : Material.BARRIER,
                                lang.getMessage("creation.item-slot"),
                                temp.getItemType() != null
                                        ? lang.getMessage("creation.item-current", "{item}",
                                                temp.getItemType().name())
                                        : lang.getMessage("creation.item-any"),
                                "",
                                lang.getMessage("creation.item-click")));
            }
            // Entity triggers store the entity as a spawn-egg Material in the itemType field. The
            // label removes the suffix, so COW_SPAWN_EGG shows as COW. KILL appears here for slot
            // 28, but its count slot comes from the counted-action block near the end.
            if (temp.getTrigger().equals("BREED") || temp.getTrigger().equals("TAME") ||
                    temp.getTrigger().equals("KILL")
                    || temp.getTrigger().equals("SHEAR") || temp.getTrigger().equals("MILK")) {
                String entityName = temp.getItemType() != null
                        ? temp.getItemType().name().replace("_SPAWN_EGG", "")
                        : "ANY";
                inv.setItem(28,
                        ItemBuilder.create(temp.getItemType() != null ? temp.getItemType() : Material.BARRIER,
                                lang.getMessage("creation.entity-slot"),
                                temp.getItemType() != null
                                        ? lang.getMessage("creation.entity-current", "{entity}", entityName)
                                        : lang.getMessage("creation.entity-any"),
                                "",
                                lang.getMessage("creation.entity-click")));
            }
            // TRADE keeps a villager profession name. A null value shows the "any" text, chosen
            // through hasVillagerProfession. Slot 29 uses an emerald for the count.
            if (temp.getTrigger().equals("TRADE")) {
                String professionName = temp.getVillagerProfession();
                if (professionName == null) {
                    professionName = "ANY";
                }
                inv.setItem(28,
                        ItemBuilder.create(Material.VILLAGER_SPAWN_EGG,
                                lang.getMessage("creation.profession-slot"),
                                temp.hasVillagerProfession()
                                        ? lang.getMessage("creation.profession-current", "{profession}",
                                                professionName)
                                        : lang.getMessage("creation.profession-any"),
                                "",
                                lang.getMessage("creation.profession-click")));
                String[] tradeAmountControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> tradeAmountLore = new ArrayList<>();
                tradeAmountLore
                        .add(lang.getMessage("creation.amount-current", "{amount}",
                                String.valueOf(temp.getRequiredAmount())));
                tradeAmountLore.addAll(Arrays.asList(tradeAmountControls));
                inv.setItem(29,
                        ItemBuilder.create(Material.EMERALD,
                                lang.getMessage("creation.amount-slot"),
                                tradeAmountLore.toArray(new String[0])));
            }
            // Writes the count slot for item, entity and most block triggers. For BREAK_BLOCK,
            // PLACE_BLOCK and HARVEST this replaces the slot 29 item placed earlier with an
            // identical one. SNIFF is not in this list, so it keeps the earlier slot 29 item.
            if (temp.getTrigger().equals("OBTAIN_ITEM") || temp.getTrigger().equals("CRAFT_ITEM")
                    || temp.getTrigger().equals("SMELT_ITEM") ||
                    temp.getTrigger().equals("FISH") || temp.getTrigger().equals("BREED")
                    || temp.getTrigger().equals("TAME") ||
                    temp.getTrigger().equals("CONSUME") || temp.getTrigger().equals("EAT")
                    || temp.getTrigger().equals("DROP_ITEM")
                    || temp.getTrigger().equals("ARMOR_EQUIP") || temp.getTrigger().equals("FILL_BUCKET")
                    || temp.getTrigger().equals("EMPTY_BUCKET") ||
                    temp.getTrigger().equals("BREAK_BLOCK") || temp.getTrigger().equals("PLACE_BLOCK")
                    || temp.getTrigger().equals("HARVEST") ||
                    temp.getTrigger().equals("SHEAR") || temp.getTrigger().equals("MILK")) {
                String[] itemControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> itemLore = new ArrayList<>();
                itemLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                itemLore.addAll(Arrays.asList(itemControls));
                inv.setItem(29,
                        ItemBuilder.create(Material.PAPER,
                                lang.getMessage("creation.amount-slot"),
                                itemLore.toArray(new String[0])));
                // Slot 20 holds the item model-data filter only for the item triggers plus BREED
                // and TAME. This is the same set of twelve that handleClick sends to the
                // CUSTOM_MODEL_DATA step, so what is shown and what is clickable agree.
                if (!temp.getTrigger().equals("SHEAR") && !temp.getTrigger().equals("MILK")
                        && !temp.getTrigger().equals("BREAK_BLOCK") && !temp.getTrigger().equals("PLACE_BLOCK")
                        && !temp.getTrigger().equals("HARVEST")) {
                    if (temp.hasCustomModelData()) {
                        String[] modelLore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                        inv.setItem(20,
                                ItemBuilder.create(Material.NAME_TAG,
                                        lang.getMessage("creation.custom-model-data-enabled", "{cmd}",
                                                String.valueOf(temp.getCustomModelData())),
                                        modelLore));
                    } else {
                        String[] modelLore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                        inv.setItem(20,
                                ItemBuilder.create(Material.PAPER,
                                        lang.getMessage("creation.custom-model-data-disabled"),
                                        modelLore));
                    }
                }
            }
            // Slot 28 shows the dimension restriction. Only the first line of dimension-lore is
            // used, and it is placed after a blank separator line.
            if (temp.getTrigger().equals("ENTER_DIMENSION")) {
                String[] dimensionLore = lang.getMessage("creation.dimension-lore").split("\n");
                inv.setItem(28,
                        ItemBuilder.create(Material.OBSIDIAN,
                                lang.getMessage("creation.dimension-slot"),
                                temp.hasDimensionRestriction()
                                        ? lang.getMessage("creation.dimension-current", "{dimension}",
                                                temp.getDimension())
                                        : lang.getMessage("creation.dimension-any"),
                                "",
                                dimensionLore[0]));
            }
            // A null travel mode is shown as TOTAL, which matches how the slot 28 click treats
            // null when it cycles modes.
            if (temp.getTrigger().equals("TRAVEL_DISTANCE")) {
                String travelMode = temp.getTravelMode();
                if (travelMode == null) {
                    travelMode = "TOTAL";
                }
                String[] modeLore = lang.getMessage("creation.travel-mode-lore").split("\n");
                List<String> travelLore = new ArrayList<>();
                travelLore.add(lang.getMessage("creation.travel-mode-current", "{mode}", travelMode));
                travelLore.add("");
                travelLore.addAll(Arrays.asList(modeLore));
                inv.setItem(28,
                        ItemBuilder.create(Material.LEATHER_BOOTS,
                                lang.getMessage("creation.travel-mode-slot"),
                                travelLore.toArray(new String[0])));
                // The distance shown and adjusted in slot 29 is getRequiredAmount.
                // getDistanceRequired is never displayed here; it is only copied along with the
                // other fields.
                String[] distControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> distanceLore = new ArrayList<>();
                distanceLore.add(
                        lang.getMessage("creation.distance-current", "{distance}", String.valueOf(temp.getRequiredAmount())));
                distanceLore.addAll(Arrays.asList(distControls));
                inv.setItem(29,
                        ItemBuilder.create(Material.COMPASS,
                                lang.getMessage("creation.distance-slot"),
                                distanceLore.toArray(new String[0])));
            }
            // ENCHANT_ITEM reuses the item-filter slot and texts. handleClick sends its slot 28
            // clicks to the ITEM chat step.
            if (temp.getTrigger().equals("ENCHANT_ITEM")) {
                inv.setItem(28,
                        ItemBuilder.create(temp.getItemType() != null ? temp.getItemType() : Material.BARRIER,
                                lang.getMessage("creation.item-slot"),
                                temp.getItemType() != null
                                        ? lang.getMessage("creation.item-current", "{item}",
                                                temp.getItemType().name())
                                        : lang.getMessage("creation.item-any"),
                                "",
                                lang.getMessage("creation.item-click")));
                String[] controls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> itemLore = new ArrayList<>();
                itemLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                itemLore.addAll(Arrays.asList(controls));
                inv.setItem(29,
                        ItemBuilder.create(Material.ENCHANTING_TABLE,
                                lang.getMessage("creation.amount-slot"),
                                itemLore.toArray(new String[0])));
            }
            // ENCHANT fills three slots: slot 20 for the enchantment name, slot 28 for the minimum
            // level and slot 29 for the count. A null enchantment shows the "any" text.
            if (temp.getTrigger().equals("ENCHANT")) {
                String[] enchantLore = lang.getMessage("creation.enchantment-lore").split("\n");
                List<String> enchantItemLore = new ArrayList<>();
                enchantItemLore.add(temp.getEnchantmentType() != null
                        ? lang.getMessage("creation.enchantment-current", "{enchant}", temp.getEnchantmentType())
                        : lang.getMessage("creation.enchantment-any"));
                enchantItemLore.addAll(Arrays.asList(enchantLore));
                inv.setItem(20,
                        ItemBuilder.create(Material.ENCHANTED_BOOK,
                                lang.getMessage("creation.enchantment-slot"),
                                enchantItemLore.toArray(new String[0])));
                // Shows the minimum level. Left-click adds 1, right-click adds 5 and shift-click
                // resets it to 0.
                String[] levelControls = lang.getMessage("creation.minimum-level-controls").split("\n");
                List<String> minimumLevelLore = new ArrayList<>();
                minimumLevelLore.add(
                        lang.getMessage("creation.minimum-level-current", "{level}", String.valueOf(temp.getMinimumLevel())));
                minimumLevelLore.addAll(Arrays.asList(levelControls));
                inv.setItem(28,
                        ItemBuilder.create(Material.EXPERIENCE_BOTTLE,
                                lang.getMessage("creation.minimum-level-slot"),
                                minimumLevelLore.toArray(new String[0])));
                String[] controls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> enchantAmountLore = new ArrayList<>();
                enchantAmountLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                enchantAmountLore.addAll(Arrays.asList(controls));
                inv.setItem(29,
                        ItemBuilder.create(Material.ENCHANTING_TABLE,
                                lang.getMessage("creation.amount-slot"),
                                enchantAmountLore.toArray(new String[0])));
            }
            // POTION_EFFECT mirrors ENCHANT: slot 20 for the effect, slot 28 for the minimum
            // amplifier and slot 29 for the count. The effect label is chosen through
            // hasPotionEffectRestriction.
            if (temp.getTrigger().equals("POTION_EFFECT")) {
                String[] effectItemLore = lang.getMessage("creation.potion-effect-lore").split("\n");
                List<String> effectLore = new ArrayList<>();
                effectLore.add(temp.hasPotionEffectRestriction()
                        ? lang.getMessage("creation.potion-effect-current", "{effect}", temp.getPotionEffectType())
                        : lang.getMessage("creation.potion-effect-any"));
                effectLore.addAll(Arrays.asList(effectItemLore));
                inv.setItem(20,
                        ItemBuilder.create(Material.POTION,
                                lang.getMessage("creation.potion-effect-slot"),
                                effectLore.toArray(new String[0])));
                String[] amplifierControls = lang.getMessage("creation.amplifier-controls").split("\n");
                List<String> amplifierLore = new ArrayList<>();
                amplifierLore.add(
                        lang.getMessage("creation.amplifier-current", "{level}", String.valueOf(temp.getMinimumAmplifier())));
                amplifierLore.addAll(Arrays.asList(amplifierControls));
                inv.setItem(28,
                        ItemBuilder.create(Material.BLAZE_POWDER,
                                lang.getMessage("creation.amplifier-slot"),
                                amplifierLore.toArray(new String[0])));
                String[] controls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> effectAmountLore = new ArrayList<>();
                effectAmountLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                effectAmountLore.addAll(Arrays.asList(controls));
                inv.setItem(29,
                        ItemBuilder.create(Material.BREWING_STAND,
                                lang.getMessage("creation.amount-slot"),
                                effectAmountLore.toArray(new String[0])));
            }
            // A null death cause shows as ANY, the same starting point the slot 28 click cycle
            // uses.
            if (temp.getTrigger().equals("DEATH")) {
                String deathCause = temp.getDeathCause();
                if (deathCause == null) {
                    deathCause = "ANY";
                }
                String[] deathLore = lang.getMessage("creation.death-cause-lore").split("\n");
                List<String> deathItemLore = new ArrayList<>();
                deathItemLore.add(
                        lang.getMessage("creation.death-cause-current", "{cause}", deathCause));
                deathItemLore.add("");
                deathItemLore.addAll(Arrays.asList(deathLore));
                inv.setItem(28,
                        ItemBuilder.create(Material.SKELETON_SKULL,
                                lang.getMessage("creation.death-cause-slot"),
                                deathItemLore.toArray(new String[0])));
                String[] deathControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> deathAmountLore = new ArrayList<>();
                deathAmountLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                deathAmountLore.addAll(Arrays.asList(deathControls));
                inv.setItem(29,
                        ItemBuilder.create(Material.IRON_SWORD,
                                lang.getMessage("creation.amount-slot"),
                                deathAmountLore.toArray(new String[0])));
            }

            // SHEAR gets slot 20 for sheep colour. The model-data block above skips SHEAR, so the
            // two never overlap. Its slot 28 entity filter and slot 29 count come from the earlier
            // blocks.
            if (temp.getTrigger().equals("SHEAR")) {
                String color = temp.getSheepColor();
                if (color == null) {
                    color = "ANY";
                }
                String[] colorLore = lang.getMessage("creation.sheep-color-lore").split("\n");
                List<String> colorItemLore = new ArrayList<>();
                colorItemLore.add(temp.hasSheepColorRestriction()
                        ? lang.getMessage("creation.sheep-color-current", "{color}", color)
                        : lang.getMessage("creation.sheep-color-any"));
                colorItemLore.add("");
                colorItemLore.addAll(Arrays.asList(colorLore));
                inv.setItem(20,
                        ItemBuilder.create(Material.WHITE_WOOL,
                                lang.getMessage("creation.sheep-color-slot"),
                                colorItemLore.toArray(new String[0])));
            }

            // SLEEP uses slot 20 for bed colour and slot 29 for the count, with a red bed shown on
            // both.
            if (temp.getTrigger().equals("SLEEP")) {
                String color = temp.getBedColor();
                if (color == null) {
                    color = "ANY";
                }
                String[] colorLore = lang.getMessage("creation.bed-color-lore").split("\n");
                List<String> bedColorItemLore = new ArrayList<>();
                bedColorItemLore.add(temp.hasBedColorRestriction()
                        ? lang.getMessage("creation.bed-color-current", "{color}", color)
                        : lang.getMessage("creation.bed-color-any"));
                bedColorItemLore.add("");
                bedColorItemLore.addAll(Arrays.asList(colorLore));
                inv.setItem(20,
                        ItemBuilder.create(Material.RED_BED,
                                lang.getMessage("creation.bed-color-slot"),
                                bedColorItemLore.toArray(new String[0])));
                String[] bedControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> bedAmountLore = new ArrayList<>();
                bedAmountLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                bedAmountLore.addAll(Arrays.asList(bedControls));
                inv.setItem(29,
                        ItemBuilder.create(Material.RED_BED,
                                lang.getMessage("creation.amount-slot"),
                                bedAmountLore.toArray(new String[0])));
            }
            // These counted triggers have no filter item, so only slot 29 is added. The icon comes
            // from the switch below: for example, ANVIL_USE shows an anvil, while JUMP or KILL
            // fall through to an iron sword.
            if (temp.getTrigger().equals("ANVIL_USE") || temp.getTrigger().equals("GRINDSTONE_USE") ||
                    temp.getTrigger().equals("KILL") ||
                    temp.getTrigger().equals("DAMAGE_DEALT") || temp.getTrigger().equals("DAMAGE_TAKEN")
                    || temp.getTrigger().equals("JUMP") ||
                    temp.getTrigger().equals("RIPTIDE") || temp.getTrigger().equals("COMPOSTER_USE")) {
                String[] controls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> itemLore = new ArrayList<>();
                itemLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                itemLore.addAll(Arrays.asList(controls));
                Material itemMat = switch (temp.getTrigger()) {
                    case "ANVIL_USE" -> Material.ANVIL;
                    case "GRINDSTONE_USE" -> Material.GRINDSTONE;
                    case "COMPOSTER_USE" -> Material.COMPOSTER;
                    default -> Material.IRON_SWORD;
                };
                inv.setItem(29,
                        ItemBuilder.create(itemMat,
                                lang.getMessage("creation.amount-slot"),
                                itemLore.toArray(new String[0])));
            }
            // Another group with only a count. FIREWORK, GLIDE, SWIM and CLIMB get matching icons,
            // and the rest show an iron sword.
            if (temp.getTrigger().equals("RAID_WIN") || temp.getTrigger().equals("TARGET_BLOCK")
                    || temp.getTrigger().equals("BELL_RING") || temp.getTrigger().equals("CROSSBOW_SHOT")
                    || temp.getTrigger().equals("FIREWORK") || temp.getTrigger().equals("GLIDE")
                    || temp.getTrigger().equals("SWIM") || temp.getTrigger().equals("CLIMB")) {
                String[] winControls = lang.getMessage("creation.amount-controls").split("\n");
                List<String> winLore = new ArrayList<>();
                winLore.add(
                        lang.getMessage("creation.amount-current", "{amount}", String.valueOf(temp.getRequiredAmount())));
                winLore.addAll(Arrays.asList(winControls));
                Material itemMat = switch (temp.getTrigger()) {
                    case "FIREWORK" -> Material.FIREWORK_ROCKET;
                    case "GLIDE" -> Material.ELYTRA;
                    case "SWIM" -> Material.WATER_BUCKET;
                    case "CLIMB" -> Material.LADDER;
                    default -> Material.IRON_SWORD;
                };
                inv.setItem(29,
                        ItemBuilder.create(itemMat,
                                lang.getMessage("creation.amount-slot"),
                                winLore.toArray(new String[0])));
            }
        }
        // Slots 21 and 22 share one controls text. Each lists its current coordinate and a blank
        // line before the controls.
        String[] positionControls = lang.getMessage("creation.position-controls").split("\n");
        List<String> positionXLore = new ArrayList<>();
        positionXLore.add(
                lang.getMessage("creation.position-current", "{position}", String.valueOf(temp.getDisplayX())));
        positionXLore.add("");
        positionXLore.addAll(Arrays.asList(positionControls));
        inv.setItem(21,
                ItemBuilder.create(Material.COMPASS,
                        lang.getMessage("creation.position-x"),
                        positionXLore.toArray(new String[0])));
        List<String> positionYLore = new ArrayList<>();
        positionYLore.add(
                lang.getMessage("creation.position-current", "{position}", String.valueOf(temp.getDisplayY())));
        positionYLore.add("");
        positionYLore.addAll(Arrays.asList(positionControls));
        inv.setItem(22,
                ItemBuilder.create(Material.COMPASS,
                        lang.getMessage("creation.position-y"),
                        positionYLore.toArray(new String[0])));
        // The frame material only reflects the frame name: GOAL shows iron, CHALLENGE shows gold,
        // and TASK or any other value shows stone.
        Material frameMat = switch (temp.getFrameType()) {
            case "GOAL" -> Material.IRON_BLOCK;
            case "CHALLENGE" -> Material.GOLD_BLOCK;
            default -> Material.STONE;
        };
        String[] frameTypes = lang.getMessage("creation.frame-types").split("\n");
        List<String> frameLore = new ArrayList<>();
        frameLore.add(lang.getMessage("creation.frame-current", "{frame}", temp.getFrameType()));
        frameLore.add("");
        frameLore.addAll(Arrays.asList(frameTypes));
        inv.setItem(23,
                ItemBuilder.create(frameMat,
                        lang.getMessage("creation.frame-slot"),
                        frameLore.toArray(new String[0])));
        // Slot 30 toggles the toast. The material and label both switch with isShowToast, so the
        // slot tells the state at a glance.
        String[] toastLore = lang.getMessage("creation.toast-lore").split("\n");
        inv.setItem(30,
                ItemBuilder.create(temp.isShowToast() ? Material.BELL : Material.IRON_BARS,
                        temp.isShowToast() ? lang.getMessage("creation.toast-on") : lang.getMessage("creation.toast-off"),
                        toastLore));
        // Slot 31 toggles the chat announcement in the same way, using a writable book for on and
        // a plain book for off.
        String[] announceLore = lang.getMessage("creation.announce-lore").split("\n");
        inv.setItem(31,
                ItemBuilder.create(temp.isAnnounceChat() ? Material.WRITABLE_BOOK : Material.BOOK,
                        temp.isAnnounceChat() ? lang.getMessage("creation.announce-on") : lang.getMessage("creation.announce-off"),
                        announceLore));
        // With the action bar enabled globally, slot 32 toggles it for this advancement. Otherwise
        // a barrier explains that the feature is off, and clicks only send a message.
        if (actionBarEnabled) {
            String[] actionBarLore = lang.getMessage("creation.actionbar-lore").split("\n");
            inv.setItem(32,
                    ItemBuilder.create(temp.isShowActionBar() ? Material.PAPER : Material.MAP,
                            temp.isShowActionBar() ? lang.getMessage("creation.actionbar-on")
                                    : lang.getMessage("creation.actionbar-off"),
                            actionBarLore));
        } else {
            String[] disabledLore = lang.getMessage("creation.actionbar-disabled-lore").split("\n");
            inv.setItem(32,
                    ItemBuilder.create(Material.BARRIER,
                            lang.getMessage("creation.actionbar-disabled"),
                            disabledLore));
        }
        // {sound}, {volume} and {pitch} are filled in before the split, so each value ends up on
        // its own lore line. Left-click toggles the sound and right-click asks for a new sound
        // name.
        String[] soundLore = lang.getMessage("creation.sound-lore",
                "{sound}", temp.getSound().name(),
                "{volume}", String.valueOf(temp.getVolume()),
                "{pitch}", String.valueOf(temp.getPitch())).split("\n");
        inv.setItem(33,
                ItemBuilder.create(temp.isPlaySound() ? Material.NOTE_BLOCK : Material.MUSIC_DISC_13,
                        temp.isPlaySound() ? lang.getMessage("creation.sound-on")
                                : lang.getMessage("creation.sound-off"),
                        soundLore));
        // Slot 37 toggles rewards with an emerald for on and coal for off. That switch also
        // decides whether slot 38 appears.
        String[] rewardLore = lang.getMessage("creation.reward-lore").split("\n");
        inv.setItem(37,
                ItemBuilder.create(temp.hasReward() ? Material.EMERALD : Material.COAL,
                        temp.hasReward() ? lang.getMessage("creation.reward-on")
                                : lang.getMessage("creation.reward-off"),
                        rewardLore));
        // The command list in slot 38 exists only while rewards are on. handleClick checks
        // hasReward as well, so the empty slot ignores clicks.
        if (temp.hasReward()) {
            List<String> commandLore = new ArrayList<>();
            commandLore.add(lang.getMessage("creation.reward-commands-lore-header"));
            if (temp.getRewardCommands().isEmpty()) {
                commandLore.add(lang.getMessage("creation.reward-commands-none"));
            } else {
                // Commands are numbered from 1 in white text; for example, the first entry shows
                // as "1. " followed by the command.
                for (int i = 0; i < temp.getRewardCommands().size(); i++) {
                    commandLore.add("§f" + (i + 1) + ". " + temp.getRewardCommands().get(i));
                }
            }
            commandLore.addAll(Arrays.asList(lang.getMessage("creation.reward-commands-controls").split("\n")));
            inv.setItem(38,
                    ItemBuilder.create(Material.COMMAND_BLOCK,
                            lang.getMessage("creation.reward-commands"),
                            commandLore.toArray(new String[0])));
        }
        // Without Vault, slot 39 becomes a barrier and the money amount is not formatted at all.
        // handleClick repeats this check before acting.
        if (VaultHook.isEnabled()) {
            String[] moneyLore = lang.getMessage("creation.money-lore", "{amount}",
                    VaultHook.format(temp.getMoneyAmount())).split("\n");
            inv.setItem(39,
                    ItemBuilder.create(temp.hasMoneyReward() ? Material.GOLD_INGOT : Material.IRON_INGOT,
                            temp.hasMoneyReward() ? lang.getMessage("creation.money-on")
                                    : lang.getMessage("creation.money-off"),
                            moneyLore));
        } else {
            String[] unavailableLore = lang.getMessage("creation.money-unavailable-lore").split("\n");
            inv.setItem(39,
                    ItemBuilder.create(Material.BARRIER,
                            lang.getMessage("creation.money-unavailable"),
                            unavailableLore));
        }
        // Lists each required advancement id, or the none text when the list is empty. The label
        // uses hasRequirements to pick its on or off wording.
        List<String> requiresLore = new ArrayList<>();
        requiresLore.add(lang.getMessage("creation.requires-lore-header"));
        if (temp.getRequires().isEmpty()) {
            requiresLore.add(lang.getMessage("creation.requires-none"));
        } else {
            for (String reqId : temp.getRequires()) {
                requiresLore.add("§f- " + reqId);
            }
        }
        requiresLore.addAll(Arrays.asList(lang.getMessage("creation.requires-controls").split("\n")));
        inv.setItem(40,
                ItemBuilder.create(Material.CHAIN,
                        temp.hasRequirements() ? lang.getMessage("creation.requires-on") : lang.getMessage("creation.requires-off"),
                        requiresLore.toArray(new String[0])));
        // An empty allowed-world list is shown with the worlds-all text. Otherwise each world name
        // gets its own line.
        List<String> worldLore = new ArrayList<>();
        worldLore.add(lang.getMessage("creation.worlds-lore-header"));
        if (temp.getAllowedWorlds().isEmpty()) {
            worldLore.add(lang.getMessage("creation.worlds-all"));
        } else {
            for (String worldName : temp.getAllowedWorlds()) {
                worldLore.add("§f- " + worldName);
            }
        }
        worldLore.addAll(Arrays.asList(lang.getMessage("creation.worlds-controls").split("\n")));
        inv.setItem(42,
                ItemBuilder.create(Material.GRASS_BLOCK,
                        lang.getMessage("creation.worlds-slot"),
                        worldLore.toArray(new String[0])));
        // A null permission is shown as "None". Both the material and the label follow
        // hasPermissionRequirement.
        String[] permLore = lang.getMessage("creation.permission-lore",
                "{permission}", temp.getRequiredPermission() != null ? temp.getRequiredPermission() : "None").split("\n");
        inv.setItem(43,
                ItemBuilder.create(temp.hasPermissionRequirement() ? Material.DIAMOND : Material.IRON_INGOT,
                        temp.hasPermissionRequirement() ? lang.getMessage("creation.permission-on")
                                : lang.getMessage("creation.permission-off"),
                        permLore));
        // Slot 49 saves and slot 53 goes back. Both end the session through cleanup.
        inv.setItem(49, ItemBuilder.create(Material.GREEN_WOOL,
                lang.getMessage("creation.save-edit-button")));
        inv.setItem(53, ItemBuilder.create(Material.BARRIER,
                lang.getMessage("creation.back-button")));
        // One filler pane is shared by all border slots: the top row, both side columns and the
        // bottom row except 49 and 53. handleClick has no case for these slots, so clicks on them
        // do nothing.
        ItemStack glass = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        int[] slots = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 50, 51, 52 };
        for (int slot : slots) {
            inv.setItem(slot, glass);
        }
    }

    /**
     * Registers the session and shows the menu. Every refresh calls this on a new instance, so it
     * must keep an existing working copy and pending step rather than reset them.
     */
    public void open() {
        UUID uuid = player.getUniqueId();
        editing.put(uuid, advancement.getId());
        CustomAdvancement existingTemp = tempChanges.get(uuid);
        // Reuses the working copy only when it belongs to this same advancement id, so edits
        // survive each rebuild. A copy left over from a different advancement is replaced with a
        // fresh copy of this one.
        if (existingTemp == null || !existingTemp.getId().equals(advancement.getId())) {
            tempChanges.put(uuid, copyAdvancement(advancement));
        }
        // putIfAbsent leaves a pending step in place. The first open of a session gets NONE.
        step.putIfAbsent(uuid, EditStep.NONE);
        player.openInventory(inv);
    }

    /**
     * Copies the stored advancement field by field. The three lists go into new ArrayLists, so
     * adding to or clearing them on the copy never touches the stored advancement before a save.
     * The set of fields here matches the set slot 49 writes back, apart from the id; a new field
     * needs adding in both places.
     */
    private CustomAdvancement copyAdvancement(CustomAdvancement original) {
        CustomAdvancement copy = new CustomAdvancement(
                original.getId(), original.getTitle(), original.getDescription(),
                original.getIcon(), original.getTrigger());
        copy.setIconCustomModelData(original.getIconCustomModelData());
        copy.setBlockType(original.getBlockType());
        copy.setItemType(original.getItemType());
        copy.setCustomModelData(original.getCustomModelData());
        copy.setRequiredAmount(original.getRequiredAmount());
        copy.setHasReward(original.hasReward());
        copy.setRewardCommands(new ArrayList<>(original.getRewardCommands()));
        copy.setDisplayX(original.getDisplayX());
        copy.setDisplayY(original.getDisplayY());
        copy.setFrameType(original.getFrameType());
        copy.setShowToast(original.isShowToast());
        copy.setAnnounceChat(original.isAnnounceChat());
        copy.setShowActionBar(original.isShowActionBar());
        copy.setPlaySound(original.isPlaySound());
        copy.setSound(original.getSound());
        copy.setVolume(original.getVolume());
        copy.setPitch(original.getPitch());
        copy.setHasMoneyReward(original.hasMoneyReward());
        copy.setMoneyAmount(original.getMoneyAmount());
        copy.setRequires(new ArrayList<>(original.getRequires()));
        copy.setAllowedWorlds(new ArrayList<>(original.getAllowedWorlds()));
        copy.setRequiredPermission(original.getRequiredPermission());
        copy.setTravelMode(original.getTravelMode());
        copy.setDistanceRequired(original.getDistanceRequired());
        copy.setDimension(original.getDimension());
        copy.setVillagerProfession(original.getVillagerProfession());
        copy.setEnchantmentType(original.getEnchantmentType());
        copy.setMinimumLevel(original.getMinimumLevel());
        copy.setPotionEffectType(original.getPotionEffectType());
        copy.setMinimumAmplifier(original.getMinimumAmplifier());
        copy.setDeathCause(original.getDeathCause());
        copy.setSheepColor(original.getSheepColor());
        copy.setBedColor(original.getBedColor());
        return copy;
    }

    /**
     * True from open() until cleanup. Both the id and the working copy must be present.
     */
    public static boolean isEditing(UUID uuid) {
        return editing.containsKey(uuid) && tempChanges.containsKey(uuid);
    }

    /**
     * Reports both a missing entry and NONE as null, so callers test a single value to learn
     * whether chat input is pending.
     */
    public static EditStep getCurrentStep(UUID uuid) {
        EditStep currentStep = step.get(uuid);
        return (currentStep != null && currentStep != EditStep.NONE) ? currentStep : null;
    }

    /**
     * Applies one chat message to the working copy according to the pending step. It returns
     * silently when the player has no session or no working copy. Whether the input is valid or
     * not, the step goes back to NONE and the menu reopens, so each prompt accepts exactly one
     * message.
     */
    public static void handleChatInput(Player player, String message) {
        UUID uuid = player.getUniqueId();
        String id = editing.get(uuid);
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        if (id == null)
            return;
        CustomAdvancement temp = tempChanges.get(uuid);
        if (temp == null)
            return;
        EditStep currentStep = step.get(uuid);
        // Each case either updates the working copy and confirms, or reports an error and leaves
        // the copy unchanged. Apart from the invalid-trigger path, every case falls through to the
        // shared reset and reopen at the end.
        switch (currentStep) {
            case TITLE -> {
                temp.setTitle(message);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.title-updated"));
            }
            case DESCRIPTION -> {
                temp.setDescription(message);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.description-updated"));
            }
            case TRIGGER -> {
                // Uppercasing makes input case-insensitive; for example, "break_block" becomes
                // BREAK_BLOCK. Only names in the list below are accepted.
                String trigger = message.toUpperCase();
                List<String> validTriggers = Arrays.asList(
                        "JOIN", "BREAK_BLOCK", "PLACE_BLOCK", "KILL", "OBTAIN_ITEM",
                        "CRAFT_ITEM", "SMELT_ITEM", "ANVIL_USE", "GRINDSTONE_USE",
                        "ENCHANT_ITEM", "ENCHANT", "ENTER_DIMENSION",
                        "TRAVEL_DISTANCE", "FISH", "BREED", "TAME", "CONSUME", "EAT",
                        "HARVEST", "TRADE", "POTION_EFFECT", "DEATH", "DAMAGE_DEALT",
                        "DAMAGE_TAKEN", "JUMP", "DROP_ITEM", "SHEAR", "MILK",
                        "COMPOSTER_USE", "ARMOR_EQUIP", "FILL_BUCKET", "EMPTY_BUCKET",
                        "SNIFF", "RIPTIDE", "RAID_WIN", "TARGET_BLOCK", "BELL_RING",
                        "CROSSBOW_SHOT", "FIREWORK", "GLIDE", "SWIM", "CLIMB", "SLEEP");
                if (validTriggers.contains(trigger)) {
                    temp.setTrigger(trigger);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.trigger-updated", "{trigger}", trigger));
                } else {
                    // Rejected triggers reset the step and reopen here, then return early. The
                    // result is the same as the shared ending after the switch.
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-invalid"));
                    step.put(uuid, EditStep.NONE);
                    CustomAdvancement original = PremiumAdvancements.getInstance().getAdvancementManager()
                            .getAdvancement(id);
                    new AdvancementEditGUI(player, original).open();
                    return;
                }
            }
            case BLOCK -> {
                // "any", "none" and "clear", in any letter case, remove the block filter by
                // storing null.
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none")
                        || message.equalsIgnoreCase("clear")) {
                    temp.setBlockType(null);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "block"));
                } else {
                    try {
                        // Material.valueOf throws IllegalArgumentException for an unknown name,
                        // which the catch below reports. A known name must also pass isBlock.
                        // HARVEST further requires a block in the crop set and SNIFF one in the
                        // suspicious-block set, both taken from AdvancementTriggerListener.
                        Material blockMat = Material.valueOf(message.toUpperCase());
                        if (blockMat.isBlock()) {
                            if (temp.getTrigger().equals("HARVEST")
                                    && !AdvancementTriggerListener.CROP_BLOCKS.contains(blockMat)) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-crop"));
                            } else if (temp.getTrigger().equals("SNIFF")
                                    && !AdvancementTriggerListener.SUSPICIOUS_BLOCKS.contains(blockMat)) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-sniffable"));
                            } else {
                                temp.setBlockType(blockMat);
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-updated"));
                            }
                        } else {
                            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-valid"));
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                    }
                }
            }
            case ITEM -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none")
                        || message.equalsIgnoreCase("clear")) {
                    // Clearing the item filter also stores -1 as the item model data, so a
                    // model-data filter cannot remain without an item.
                    temp.setItemType(null);
                    temp.setCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "item"));
                } else {
                    try {
                        // Any known Material name is accepted here, with no check that it is an
                        // item rather than a block.
                        Material itemMat = Material.valueOf(message.toUpperCase());
                        temp.setItemType(itemMat);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.item-updated"));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                    }
                }
            }
            case ENTITY -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none")
                        || message.equalsIgnoreCase("clear")) {
                    temp.setItemType(null);
                    temp.setCustomModelData(-1);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "entity"));
                } else {
                    // Accepts either a spawn-egg name or a bare entity name. If the name is
                    // unknown, or resolves to a Material that is not a spawn egg, _SPAWN_EGG is
                    // appended and the lookup is tried again. For example, "zombie" becomes
                    // ZOMBIE_SPAWN_EGG whenever ZOMBIE alone is not a spawn egg.
                    String entityName = message.toUpperCase();
                    Material spawnEgg = null;
                    try {
                        spawnEgg = Material.valueOf(entityName);
                    } catch (IllegalArgumentException e) {
                        // Not found, try with _SPAWN_EGG
                    }
                    if (spawnEgg == null || !spawnEgg.name().endsWith("_SPAWN_EGG")) {
                        try {
                            spawnEgg = Material.valueOf(entityName + "_SPAWN_EGG");
                        } catch (IllegalArgumentException e) {
                            spawnEgg = null;
                        }
                    }
                    if (spawnEgg != null && spawnEgg.name().endsWith("_SPAWN_EGG")) {
                        // SHEAR accepts only SHEEP, SNOW_GOLEM or MOOSHROOM, and MILK accepts only
                        // COW or MOOSHROOM. The confirmation echoes the uppercased text the player
                        // typed, not the stripped entity key.
                        if (temp.getTrigger().equals("SHEAR")) {
                            String entityKey = spawnEgg.name().replace("_SPAWN_EGG", "");
                            if (!entityKey.equals("SHEEP") && !entityKey.equals("SNOW_GOLEM")
                                    && !entityKey.equals("MOOSHROOM")) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-shear-entity"));
                            } else {
                                temp.setItemType(spawnEgg);
                                player.sendMessage(
                                        lang.getPrefix() + lang.getMessage("messages.entity-updated", "{entity}",
                                                entityName));
                            }
                        } else if (temp.getTrigger().equals("MILK")) {
                            String entityKey = spawnEgg.name().replace("_SPAWN_EGG", "");
                            if (!entityKey.equals("COW") && !entityKey.equals("MOOSHROOM")) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-milk-entity"));
                            } else {
                                temp.setItemType(spawnEgg);
                                player.sendMessage(
                                        lang.getPrefix() + lang.getMessage("messages.entity-updated", "{entity}",
                                                entityName));
                            }
                        } else {
                            temp.setItemType(spawnEgg);
                            player.sendMessage(
                                    lang.getPrefix() + lang.getMessage("messages.entity-updated", "{entity}", entityName));
                        }
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-entity"));
                    }
                }
            }
            // Any known Material becomes the icon. The next render previews it directly in slot
            // 12.
            case ICON -> {
                try {
                    Material icon = Material.valueOf(message.toUpperCase());
                    temp.setIcon(icon);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
            }
            // Each message is appended as one command, exactly as typed. Slot 38 lists the
            // commands in order, and right-click there clears them all.
            case REWARD_COMMAND -> {
                temp.addRewardCommand(message);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.command-added"));
            }
            case SOUND_TYPE -> {
                try {
                    Sound sound = Sound.valueOf(message.toUpperCase());
                    temp.setSound(sound);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sound-updated", "{sound}", sound.toString()));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-sound"));
                }
            }
            // Zero is allowed. A negative value sends an error and uses break to leave the switch,
            // and the step reset and reopen still run afterwards.
            case MONEY_AMOUNT -> {
                try {
                    double amount = Double.parseDouble(message);
                    if (amount < 0) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.amount-positive"));
                        break;
                    }
                    temp.setMoneyAmount(amount);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.money-updated", "{amount}", VaultHook.format(amount)));
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number"));
                }
            }
            case ICON_CUSTOM_MODEL_DATA -> {
                try {
                    // Any negative number turns icon model data off by storing -1; for example,
                    // "-5" stores -1. Text that does not parse sends the number error instead.
                    int cmd = Integer.parseInt(message);
                    if (cmd < 0) {
                        temp.setIconCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    } else {
                        temp.setIconCustomModelData(cmd);
                        player.sendMessage(
                                lang.getPrefix() + lang.getMessage("messages.icon-cmd-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
            }
            case CUSTOM_MODEL_DATA -> {
                try {
                    // Same rule as the icon case, but for the item filter's model data: a negative
                    // value stores -1, and a non-negative value is stored as typed.
                    int customModelData = Integer.parseInt(message);
                    if (customModelData < 0) {
                        temp.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                    } else {
                        temp.setCustomModelData(customModelData);
                        player.sendMessage(lang.getPrefix()
                                + lang.getMessage("messages.custom-model-data-updated", "{cmd}", String.valueOf(customModelData)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
            }
            case REQUIRES -> {
                // The trimmed id must name an existing advancement. A duplicate is refused, and
                // the id is added to the working copy's own list.
                String reqId = message.trim();
                CustomAdvancement reqAdv = PremiumAdvancements.getInstance().getAdvancementManager()
                        .getAdvancement(reqId);
                if (reqAdv != null) {
                    if (!temp.getRequires().contains(reqId)) {
                        temp.getRequires().add(reqId);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-added", "{id}", reqId));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-already-added"));
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.advancement-not-found", "{id}", reqId));
                }
            }
            case PERMISSION -> {
                // Any trimmed text is accepted as the permission node. Clearing it is done with a
                // right-click on slot 43.
                String permission = message.trim();
                temp.setRequiredPermission(permission);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.permission-updated", "{permission}", permission));
            }
            case DIMENSION -> {
                String dimension = message.toUpperCase();
                // Besides the three clear words, only NORMAL, NETHER and THE_END are accepted,
                // compared after uppercasing.
                if (dimension.equals("ANY") || dimension.equals("NONE") || dimension.equals("CLEAR")) {
                    temp.setDimension(null);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "dimension"));
                } else if (Arrays.asList("NORMAL", "NETHER", "THE_END").contains(dimension)) {
                    temp.setDimension(dimension);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.dimension-updated", "{dimension}", dimension));
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.dimension-invalid"));
                }
            }
            case PROFESSION -> {
                String profession = message.toUpperCase();
                if (profession.equals("ANY") || profession.equals("NONE") || profession.equals("CLEAR")) {
                    temp.setVillagerProfession(null);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "profession"));
                } else {
                    try {
                        // The result is discarded; the call only checks that the name exists, and
                        // an unknown name is reported by the IllegalArgumentException handler. The
                        // uppercased text is what gets stored.
                        Villager.Profession.valueOf(profession);
                        temp.setVillagerProfession(profession);
                        player.sendMessage(
                                lang.getPrefix() + lang.getMessage("messages.profession-updated", "{profession}", profession));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.profession-invalid"));
                    }
                }
            }
            case ENCHANTMENT_TYPE -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none")
                        || message.equalsIgnoreCase("clear")) {
                    temp.setEnchantmentType(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.enchantment-cleared"));
                } else {
                    // Any text is stored uppercased as the enchantment name, with no lookup to
                    // confirm it exists.
                    String enchantType = message.toUpperCase();
                    temp.setEnchantmentType(enchantType);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.enchantment-updated", "{enchant}", enchantType));
                }
            }
            case POTION_EFFECT_TYPE -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none")
                        || message.equalsIgnoreCase("clear")) {
                    temp.setPotionEffectType(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.potion-effect-cleared"));
                } else {
                    String effectType = message.toUpperCase();
                    try {
                        // Looked up in the minecraft namespace from the lowercased name; for
                        // example, "Speed" checks minecraft:speed and stores SPEED.
                        // NamespacedKey.minecraft throws IllegalArgumentException for characters
                        // not allowed in a key, such as a space, and the catch reports that as an
                        // invalid effect.
                        PotionEffectType type = PotionEffectType
                                .getByKey(NamespacedKey.minecraft(effectType.toLowerCase()));
                        if (type != null) {
                            temp.setPotionEffectType(effectType);
                            player.sendMessage(
                                    lang.getPrefix() + lang.getMessage("messages.potion-effect-updated", "{effect}", effectType));
                        } else {
                            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-potion-effect"));
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-potion-effect"));
                    }
                }
            }

            case SHEEP_COLOR -> {
                if (message.equalsIgnoreCase("none") || message.equalsIgnoreCase("any") ||
                        message.equalsIgnoreCase("clear")) {
                    temp.setSheepColor(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sheep-color-cleared"));
                } else {
                    String color = message.toUpperCase();
                    try {
                        // DyeColor.valueOf only validates the name; for example, "light_blue"
                        // passes and LIGHT_BLUE is stored.
                        DyeColor.valueOf(color);
                        temp.setSheepColor(color);
                        player.sendMessage(
                                lang.getPrefix() + lang.getMessage("messages.sheep-color-updated", "{color}", color));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-color"));
                    }
                }
            }
            case BED_COLOR -> {
                if (message.equalsIgnoreCase("none") || message.equalsIgnoreCase("any") ||
                        message.equalsIgnoreCase("clear")) {
                    temp.setBedColor(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.bed-color-cleared"));
                } else {
                    String color = message.toUpperCase();
                    try {
                        // Same validation as sheep colour, but the error message for beds includes
                        // the rejected colour.
                        DyeColor.valueOf(color);
                        temp.setBedColor(color);
                        player.sendMessage(
                                lang.getPrefix() + lang.getMessage("messages.bed-color-updated", "{color}", color));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(
                                lang.getPrefix() + lang.getMessage("messages.bed-color-not-exists", "{color}", color));
                    }
                }
            }
        }
        // Runs for every case that did not return early. The reopened menu still renders from the
        // working copy, because open() keeps that copy for the same advancement id.
        step.put(uuid, EditStep.NONE);
        CustomAdvancement original = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(id);
        new AdvancementEditGUI(player, original).open();
    }

    /**
     * Routes a raw slot index from the edit inventory. Prompt slots set a step, close the
     * inventory and send a prompt. Direct slots change the working copy and rebuild the menu.
     * Slots with no case, and trigger-dependent slots that do not apply, do nothing.
     */
    public static void handleClick(Player player, int slot, boolean rightClick, boolean shiftClick) {
        UUID uuid = player.getUniqueId();
        String id = editing.get(uuid);
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarEnabled();
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        if (id == null)
            return;
        CustomAdvancement temp = tempChanges.get(uuid);
        if (temp == null)
            return;
        // Fetched up front because most branches rebuild the menu with it and slot 49 writes the
        // working copy back into it.
        CustomAdvancement original = PremiumAdvancements.getInstance().getAdvancementManager()
                .getAdvancement(id);
        switch (slot) {
            case 10 -> {
                step.put(uuid, EditStep.TITLE);
                // The inventory is closed so the player can type. The session maps are left
                // untouched, so handleChatInput still finds the working copy and the new step.
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.title"));
            }
            case 11 -> {
                step.put(uuid, EditStep.DESCRIPTION);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.description"));
            }
            case 12 -> {
                step.put(uuid, EditStep.ICON);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.icon"));
            }
            case 13 -> {
                // Right-click turns icon model data off at once by storing -1. Left-click asks for
                // a number instead.
                if (rightClick) {
                    temp.setIconCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    new AdvancementEditGUI(player, original).open();
                } else {
                    step.put(uuid, EditStep.ICON_CUSTOM_MODEL_DATA);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.icon-cmd"));
                }
            }
            case 19 -> {
                step.put(uuid, EditStep.TRIGGER);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.trigger"));
            }
            // Slot 20 means something different for each trigger, matching what setupItems placed
            // there. The chain is checked in the same order, and a trigger with nothing in slot 20
            // falls through without action.
            case 20 -> {
                if (temp.getTrigger().equals("ENCHANT")) {
                    if (rightClick) {
                        temp.setEnchantmentType(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.enchantment-cleared"));
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.ENCHANTMENT_TYPE);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.enchantment-type"));
                    }
                } else if (temp.getTrigger().equals("POTION_EFFECT")) {
                    if (rightClick) {
                        temp.setPotionEffectType(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.potion-effect-cleared"));
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.POTION_EFFECT_TYPE);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.potion-effect-type"));
                    }
                } else if (temp.getTrigger().equals("SHEAR")) {
                    if (rightClick) {
                        temp.setSheepColor(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sheep-color-cleared"));
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.SHEEP_COLOR);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.sheep-color"));
                    }
                } else if (temp.getTrigger().equals("SLEEP")) {
                    if (rightClick) {
                        temp.setBedColor(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.bed-color-cleared"));
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.BED_COLOR);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.bed-color"));
                    }
                } else if (temp.getTrigger().equals("OBTAIN_ITEM") || temp.getTrigger().equals("CRAFT_ITEM") ||
                        temp.getTrigger().equals("SMELT_ITEM") ||
                        temp.getTrigger().equals("FISH") || temp.getTrigger().equals("BREED")
                        || temp.getTrigger().equals("TAME") ||
                        temp.getTrigger().equals("CONSUME") || temp.getTrigger().equals("EAT")
                        || temp.getTrigger().equals("DROP_ITEM") ||
                        temp.getTrigger().equals("ARMOR_EQUIP") || temp.getTrigger().equals("FILL_BUCKET")
                        || temp.getTrigger().equals("EMPTY_BUCKET")) {
                    if (rightClick) {
                        temp.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.CUSTOM_MODEL_DATA);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.custom-model-data"));
                    }
                }
            }
            case 21 -> {
                // A plain click moves the position by 0.5 and a shift-click by 1.0. Right-click
                // subtracts but never goes below 0; for example, 0.5 minus 1.0 becomes 0.
                // Left-click adds with no upper limit.
                float change = shiftClick ? 1.0f : 0.5f;
                if (rightClick) {
                    temp.setDisplayX(Math.max(0, temp.getDisplayX() - change));
                } else {
                    temp.setDisplayX(temp.getDisplayX() + change);
                }
                new AdvancementEditGUI(player, original).open();
            }
            case 22 -> {
                float change = shiftClick ? 1.0f : 0.5f;
                if (rightClick) {
                    temp.setDisplayY(Math.max(0, temp.getDisplayY() - change));
                } else {
                    temp.setDisplayY(temp.getDisplayY() + change);
                }
                new AdvancementEditGUI(player, original).open();
            }
            case 23 -> {
                // Cycles TASK to GOAL to CHALLENGE and back to TASK. Any other stored value
                // restarts the cycle at TASK.
                String newFrame = switch (temp.getFrameType()) {
                    case "TASK" -> "GOAL";
                    case "GOAL" -> "CHALLENGE";
                    default -> "TASK";
                };
                temp.setFrameType(newFrame);
                new AdvancementEditGUI(player, original).open();
            }
            case 28 -> {
                // Shift is checked first, so shift plus right-click resets to 0 rather than adding
                // 5. There is no click that lowers the value, so reset and count up again.
                if (temp.getTrigger().equals("ENCHANT")) {
                    if (shiftClick) {
                        temp.setMinimumLevel(0);
                    } else if (rightClick) {
                        temp.setMinimumLevel(temp.getMinimumLevel() + 5);
                    } else {
                        temp.setMinimumLevel(temp.getMinimumLevel() + 1);
                    }
                    new AdvancementEditGUI(player, original).open();
                } else if (temp.getTrigger().equals("POTION_EFFECT")) {
                    if (shiftClick) {
                        temp.setMinimumAmplifier(0);
                    } else if (rightClick) {
                        temp.setMinimumAmplifier(temp.getMinimumAmplifier() + 5);
                    } else {
                        temp.setMinimumAmplifier(temp.getMinimumAmplifier() + 1);
                    }
                    new AdvancementEditGUI(player, original).open();
                } else if (temp.getTrigger().equals("TRAVEL_DISTANCE")) {
                    // Cycles TOTAL to WALKING to BOAT and back to TOTAL. A null or unknown mode
                    // counts as TOTAL, so the first click on a fresh advancement sets WALKING.
                    String currentMode = temp.getTravelMode() != null ? temp.getTravelMode() : "TOTAL";
                    String newMode = switch (currentMode) {
                        case "TOTAL" -> "WALKING";
                        case "WALKING" -> "BOAT";
                        case "BOAT" -> "TOTAL";
                        default -> "TOTAL";
                    };
                    temp.setTravelMode(newMode);
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.travel-mode-updated", "{mode}", newMode));
                    new AdvancementEditGUI(player, original).open();
                } else if (temp.getTrigger().equals("BREAK_BLOCK") || temp.getTrigger().equals("PLACE_BLOCK")
                        || temp.getTrigger().equals("HARVEST") ||
                        temp.getTrigger().equals("SNIFF")) {
                    // Block triggers need typed input, so this opens the BLOCK chat step rather
                    // than changing a value in place.
                    step.put(uuid, EditStep.BLOCK);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.block"));
                } else if (temp.getTrigger().equals("OBTAIN_ITEM") || temp.getTrigger().equals("ENCHANT_ITEM") ||
                        temp.getTrigger().equals("SMELT_ITEM") ||
                        temp.getTrigger().equals("CRAFT_ITEM") || temp.getTrigger().equals("FISH") ||
                        temp.getTrigger().equals("CONSUME") || temp.getTrigger().equals("EAT")
                        || temp.getTrigger().equals("DROP_ITEM") ||
                        temp.getTrigger().equals("ARMOR_EQUIP") || temp.getTrigger().equals("FILL_BUCKET")
                        || temp.getTrigger().equals("EMPTY_BUCKET")) {
                    // Item triggers, including ENCHANT_ITEM, go to the ITEM chat step.
                    step.put(uuid, EditStep.ITEM);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.item"));
                } else if (temp.getTrigger().equals("BREED") || temp.getTrigger().equals("TAME") ||
                        temp.getTrigger().equals("KILL")
                        || temp.getTrigger().equals("SHEAR") || temp.getTrigger().equals("MILK")) {
                    // Entity triggers go to the ENTITY chat step, where SHEAR and MILK get their
                    // own narrower entity checks.
                    step.put(uuid, EditStep.ENTITY);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.entity"));
                } else if (temp.getTrigger().equals("TRADE")) {
                    step.put(uuid, EditStep.PROFESSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.profession"));
                } else if (temp.getTrigger().equals("ENTER_DIMENSION")) {
                    step.put(uuid, EditStep.DIMENSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.dimension"));
                } else if (temp.getTrigger().equals("DEATH")) {
                    // Cycles ANY, FALL, LAVA, PVP, MOB and back to ANY. ANY is stored as null so
                    // it clears the filter, and any unknown value also goes to ANY.
                    String current = temp.getDeathCause() != null ? temp.getDeathCause() : "ANY";
                    String next = switch (current) {
                        case "ANY" -> "FALL";
                        case "FALL" -> "LAVA";
                        case "LAVA" -> "PVP";
                        case "PVP" -> "MOB";
                        default -> "ANY";
                    };
                    if (next.equals("ANY")) {
                        temp.setDeathCause(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}",
                                "death cause"));
                    } else {
                        temp.setDeathCause(next);
                        player.sendMessage(
                                lang.getPrefix() + lang.getMessage("messages.death-cause-updated", "{cause}", next));
                    }
                    new AdvancementEditGUI(player, original).open();
                }
            }
            case 29 -> {
                // The list covers the triggers whose slot 29 shows a count; JOIN and
                // ENTER_DIMENSION are not included. Shift-click resets the count to 1, right-click
                // adds 10 and left-click adds 1; for example, 3 becomes 13 on a right-click.
                if (temp.getTrigger().equals("BREAK_BLOCK") || temp.getTrigger().equals("PLACE_BLOCK") ||
                        temp.getTrigger().equals("HARVEST") ||
                        temp.getTrigger().equals("SNIFF") || temp.getTrigger().equals("OBTAIN_ITEM")
                        || temp.getTrigger().equals("CRAFT_ITEM") ||
                        temp.getTrigger().equals("SMELT_ITEM") ||
                        temp.getTrigger().equals("ANVIL_USE") || temp.getTrigger().equals("GRINDSTONE_USE") ||
                        temp.getTrigger().equals("ENCHANT_ITEM")
                        || temp.getTrigger().equals("ENCHANT") || temp.getTrigger().equals("POTION_EFFECT") ||
                        temp.getTrigger().equals("TRAVEL_DISTANCE") || temp.getTrigger().equals("FISH") ||
                        temp.getTrigger().equals("BREED")
                        || temp.getTrigger().equals("TAME") || temp.getTrigger().equals("KILL")
                        || temp.getTrigger().equals("CONSUME") ||
                        temp.getTrigger().equals("EAT") || temp.getTrigger().equals("DROP_ITEM")
                        || temp.getTrigger().equals("ARMOR_EQUIP") ||
                        temp.getTrigger().equals("FILL_BUCKET") || temp.getTrigger().equals("EMPTY_BUCKET")
                        || temp.getTrigger().equals("TRADE") || temp.getTrigger().equals("DEATH") ||
                        temp.getTrigger().equals("DAMAGE_DEALT") || temp.getTrigger().equals("DAMAGE_TAKEN")
                        || temp.getTrigger().equals("JUMP") ||
                        temp.getTrigger().equals("RIPTIDE") || temp.getTrigger().equals("SHEAR") ||
                        temp.getTrigger().equals("MILK")
                        || temp.getTrigger().equals("COMPOSTER_USE") || temp.getTrigger().equals("RAID_WIN") ||
                        temp.getTrigger().equals("TARGET_BLOCK") || temp.getTrigger().equals("BELL_RING") ||
                        temp.getTrigger().equals("CROSSBOW_SHOT")
                        || temp.getTrigger().equals("FIREWORK") || temp.getTrigger().equals("GLIDE") ||
                        temp.getTrigger().equals("SWIM") || temp.getTrigger().equals("CLIMB")
                        || temp.getTrigger().equals("SLEEP")) {
                    if (shiftClick) {
                        temp.setRequiredAmount(1);
                    } else if (rightClick) {
                        temp.setRequiredAmount(temp.getRequiredAmount() + 10);
                    } else {
                        temp.setRequiredAmount(temp.getRequiredAmount() + 1);
                    }
                    new AdvancementEditGUI(player, original).open();
                }
            }
            case 30 -> {
                // Flips the toast flag on the working copy and rebuilds, so the bell or iron-bars
                // icon updates at once.
                temp.setShowToast(!temp.isShowToast());
                new AdvancementEditGUI(player, original).open();
            }
            case 31 -> {
                temp.setAnnounceChat(!temp.isAnnounceChat());
                new AdvancementEditGUI(player, original).open();
            }
            // Does nothing but send a message while the global action bar is off. That matches the
            // barrier setupItems shows in this slot.
            case 32 -> {
                if (actionBarEnabled) {
                    temp.setShowActionBar(!temp.isShowActionBar());
                    new AdvancementEditGUI(player, original).open();
                } else {
                    player.sendMessage(
                            lang.getPrefix() + lang.getMessage("messages.actionbar-disabled-global"));
                }
            }
            case 33 -> {
                // Right-click asks for a sound name through chat, and left-click flips whether the
                // sound plays.
                if (rightClick) {
                    step.put(uuid, EditStep.SOUND_TYPE);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.sound-type"));
                } else {
                    temp.setPlaySound(!temp.isPlaySound());
                    new AdvancementEditGUI(player, original).open();
                }
            }
            case 37 -> {
                temp.setHasReward(!temp.hasReward());
                new AdvancementEditGUI(player, original).open();
            }
            case 38 -> {
                // Has no effect while rewards are off, because the slot is empty then.
                if (temp.hasReward()) {
                    if (rightClick) {
                        // Clears the working copy's own list, which copyAdvancement made separate,
                        // so the stored commands stay unchanged until a save.
                        temp.getRewardCommands().clear();
                        player.sendMessage(lang.getPrefix() + "§cAll commands cleared!");
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.REWARD_COMMAND);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.reward-command"));
                    }
                }
            }

            case 39 -> {
                // Without Vault this only reports that Vault is missing. With Vault, right-click
                // asks for an amount and left-click toggles the money reward.
                if (VaultHook.isEnabled()) {
                    if (rightClick) {
                        step.put(uuid, EditStep.MONEY_AMOUNT);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.money-amount"));
                    } else {
                        temp.setHasMoneyReward(!temp.hasMoneyReward());
                        new AdvancementEditGUI(player, original).open();
                    }
                } else {
                    player.sendMessage(lang.getPrefix()
                            + lang.getMessage("messages.vault-not-installed"));
                }
            }

            case 40 -> {
                if (rightClick) {
                    // Clears the working copy's requirement list and rebuilds. Left-click instead
                    // asks for one id to add.
                    temp.getRequires().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.requires-cleared"));
                    new AdvancementEditGUI(player, original).open();
                } else {
                    step.put(uuid, EditStep.REQUIRES);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.requires"));
                }
            }
            case 42 -> {
                if (rightClick) {
                    temp.getAllowedWorlds().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.worlds-cleared"));
                    new AdvancementEditGUI(player, original).open();
                } else {
                    // Lists the loaded worlds, one per line. No edit step is set, so world input
                    // does not go through handleChatInput.
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("creation.worlds-list-header"));
                    StringBuilder worldList = new StringBuilder();
                    for (World world : Bukkit.getWorlds()) {
                        worldList.append("\n§f- ").append(world.getName());
                    }
                    player.sendMessage(worldList.toString());
                    player.sendMessage(lang.getMessage("creation.worlds-add-remove"));
                    player.sendMessage(lang.getMessage("creation.worlds-finish"));
                    // After a one-tick delay, hands the working copy and the stored advancement to
                    // PlayerChatInputListener, which keeps them in pendingWorldInputEdit under the
                    // player's UUID.
                    Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
                        PlayerChatInputListener.pendingWorldInputEdit.put(uuid,
                                new AbstractMap.SimpleEntry<>(temp, original));
                    }, 1L);
                }
            }
            case 43 -> {
                if (rightClick) {
                    // Right-click stores null, which setupItems shows as "None". Left-click asks
                    // for a new permission node.
                    temp.setRequiredPermission(null);
                    player.sendMessage(lang.getPrefix() + "§cPermission requirement removed!");
                    new AdvancementEditGUI(player, original).open();
                } else {
                    step.put(uuid, EditStep.PERMISSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.permission"));
                }
            }
            case 49 -> {
                // Writes the same fields copyAdvancement copied, apart from the id, onto the
                // stored object in place. The three lists are passed over as the working copy's
                // list objects; a later session copies them again when it opens.
                original.setTitle(temp.getTitle());
                original.setDescription(temp.getDescription());
                original.setIcon(temp.getIcon());
                original.setIconCustomModelData(temp.getIconCustomModelData());
                original.setTrigger(temp.getTrigger());
                original.setBlockType(temp.getBlockType());
                original.setItemType(temp.getItemType());
                original.setCustomModelData(temp.getCustomModelData());
                original.setRequiredAmount(temp.getRequiredAmount());
                original.setHasReward(temp.hasReward());
                original.setRewardCommands(temp.getRewardCommands());
                original.setDisplayX(temp.getDisplayX());
                original.setDisplayY(temp.getDisplayY());
                original.setFrameType(temp.getFrameType());
                original.setShowToast(temp.isShowToast());
                original.setAnnounceChat(temp.isAnnounceChat());
                original.setShowActionBar(temp.isShowActionBar());
                original.setPlaySound(temp.isPlaySound());
                original.setSound(temp.getSound());
                original.setVolume(temp.getVolume());
                original.setPitch(temp.getPitch());
                original.setHasMoneyReward(temp.hasMoneyReward());
                original.setMoneyAmount(temp.getMoneyAmount());
                original.setRequires(temp.getRequires());
                original.setAllowedWorlds(temp.getAllowedWorlds());
                original.setRequiredPermission(temp.getRequiredPermission());
                original.setTravelMode(temp.getTravelMode());
                original.setDistanceRequired(temp.getDistanceRequired());
                original.setDimension(temp.getDimension());
                original.setVillagerProfession(temp.getVillagerProfession());
                original.setEnchantmentType(temp.getEnchantmentType());
                original.setMinimumLevel(temp.getMinimumLevel());
                original.setPotionEffectType(temp.getPotionEffectType());
                original.setMinimumAmplifier(temp.getMinimumAmplifier());
                original.setDeathCause(temp.getDeathCause());
                original.setSheepColor(temp.getSheepColor());
                original.setBedColor(temp.getBedColor());
                // Called only after every field is set, so the saved data holds the full set of
                // edits.
                PremiumAdvancements.getInstance().getAdvancementManager().forceSave();
                // Ends the session before the main list opens, so a later chat message or click
                // finds no session and returns early.
                cleanup(uuid);
                player.sendMessage(lang.getMessage("messages.changes-saved"));
                // Reopens the main list on the page GUIListener recorded for this player.
                int page = GUIListener.getPlayerPage(uuid);
                new AdvancementMainGUI(player, page).open();
            }
            case 53 -> {
                // Discards the working copy. The stored advancement is unchanged, because every
                // edit went to the copy.
                cleanup(uuid);
                int page = GUIListener.getPlayerPage(uuid);
                new AdvancementMainGUI(player, page).open();
            }
        }
    }

    /**
     * Removes all three entries for the player. After this isEditing returns false, getCurrentStep
     * returns null, and both handlers return early for this player.
     */
    public static void cleanup(UUID uuid) {
        editing.remove(uuid);
        step.remove(uuid);
        tempChanges.remove(uuid);
    }
}
