/*
 * Drives a per-player chest-menu editor that builds a new custom advancement step by step and
 * registers it on save. Two static maps keyed by player UUID hold the shared state: the draft
 * advancement and the chat step the player is expected to answer. A click reaches handleClick,
 * which either changes the draft and rebuilds the menu through a fresh instance, or records a
 * step, closes the menu and prompts in chat. handleChatInput then applies the typed text for that
 * step, resets it to NONE and reopens the menu. Saving registers a copy of the draft under an ID
 * derived from its title; save, cancel and cleanup drop both map entries.
 */
package norveto.premiumAdvancements.gui;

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
import org.bukkit.potion.PotionEffectType;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.AdvancementTriggerListener;
import norveto.premiumAdvancements.listener.PlayerChatInputListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

/**
 * Each instance is one rendering of the editor for one player. It builds its inventory from the
 * player's current draft once, in the constructor, and is replaced on the next change. All editing
 * state lives in the static maps, so any value that must survive a menu rebuild has to be stored
 * there or on the draft itself.
 */
public class AdvancementCreateGUI {

    /**
     * Names which draft field the next chat message will fill. NONE means no chat answer is
     * pending, and getCurrentStep reports NONE the same as an absent entry, as null. A constant
     * without a matching case in handleChatInput makes the message change nothing before the menu
     * reopens.
     */
    public enum CreationStep {
        NONE, TITLE, DESCRIPTION, TRIGGER, BLOCK, ITEM, ICON, ICON_CUSTOM_MODEL_DATA, REWARD_COMMAND, SOUND_TYPE, MONEY_AMOUNT, CUSTOM_MODEL_DATA, REQUIRES, PERMISSION, DIMENSION, ENTITY, PROFESSION, ENCHANTMENT_TYPE, POTION_EFFECT_TYPE, SHEEP_COLOR, BED_COLOR
    }

    /**
     * Holds one in-progress draft per player UUID; its presence is what isInCreation reports. The
     * entry outlives closing and reopening the menu. In this class it is removed only by save,
     * cancel or cleanup.
     */
    private static final Map<UUID, CustomAdvancement> creation = new ConcurrentHashMap<>(); // read on the chat thread too
    /**
     * Pending chat step per player. open writes NONE on every call, handleClick stores a real step
     * right before closing the menu, and handleChatInput switches on it.
     */
    private static final Map<UUID, CreationStep> step = new HashMap<>();

    private final Player player;
    /**
     * A new 54-slot inventory per instance; rebuilding the menu means constructing and opening a
     * new AdvancementCreateGUI, not updating this one.
     */
    private final Inventory inv;

    /**
     * Creates a six-row, 54-slot inventory with no holder and the localized create title, then
     * fills it at once from whatever draft the player has right now. Because open may create the
     * draft only after this runs, a player's first menu is filled from the fallbacks in
     * setupItems.
     */
    public AdvancementCreateGUI(Player player) {
        this.player = player;
        inv = Bukkit.createInventory(null, 54, PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.create-title"));
        setupItems();
    }

    /**
     * Lays out every control for the current draft. Slots use row-major numbering, row times nine
     * plus column, so 10 is row one column one and 49 is the middle of the bottom row. Draft slots
     * are written only when a draft exists, and slots 20, 28 and 29 depend on the trigger.
     * Anything not written stays empty because each instance starts from a blank inventory.
     */
    private void setupItems() {
        UUID playerId = player.getUniqueId(); // Obtener UUID del jugador
        // May be null: the constructor can run before open stores a draft, as on a player's first
        // open. The title, description, icon, trigger, reward, save and cancel slots then show
        // fixed fallbacks such as Undefined, STONE and JOIN, and every other draft slot is left
        // out.
        CustomAdvancement adv = creation.get(playerId);

        // Verificar si ActionBar está habilitado globalmente
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarEnabled();

        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

        // Slot 10 - Title
        inv.setItem(10, ItemBuilder.create(Material.NAME_TAG, lang.getMessage("creation.title-slot"),
                lang.getMessage("creation.title-current", "{title}", adv != null ? adv.getTitle() : "Undefined")));

        // Slot 11 - Description
        inv.setItem(11, ItemBuilder.create(Material.BOOK, lang.getMessage("creation.description-slot"),
                lang.getMessage("creation.description-current", "{description}", adv != null ? adv.getDescription() : "Undefined")));

        // Slot 12 - Icon
        inv.setItem(12, ItemBuilder.create(adv != null ? adv.getIcon() : Material.STONE, lang.getMessage("creation.icon-slot"),
                lang.getMessage("creation.icon-current", "{icon}", adv != null ? adv.getIcon().name() : "STONE")));

        // Slot 13 - Icon Custom Model Data
        if (adv != null && adv.hasIconCustomModelData()) {
            // The regex written as backslash-n matches the same newline character as the plain
            // form used elsewhere. A set icon model data shows as a NAME_TAG naming the number;
            // otherwise a PAPER marks it disabled, matching the -1 that negative input and
            // right-click store.
            String[] lore = lang.getMessage("creation.icon-cmd-lore").split("\\n");
            inv.setItem(13, ItemBuilder.create(Material.NAME_TAG, lang.getMessage("creation.icon-cmd-slot-enabled", "{cmd}", String.valueOf(adv.getIconCustomModelData())), lore));
        } else if (adv != null) {
            String[] lore = lang.getMessage("creation.icon-cmd-lore").split("\\n");
            inv.setItem(13, ItemBuilder.create(Material.PAPER, lang.getMessage("creation.icon-cmd-slot-disabled"), lore));
        }

        // Slot 19 - Trigger
        String[] triggerLore = lang.getMessage("creation.trigger-types").split("\n");
        // Lore order is the current trigger, a blank spacer line, the available-triggers header,
        // then one line per entry of the translated trigger list. With no draft the current value
        // reads JOIN, the same trigger open gives a new draft.
        List<String> trigLore = new ArrayList<>();
        trigLore.add(lang.getMessage("creation.trigger-current", "{trigger}", adv != null ? adv.getTrigger() : "JOIN"));
        trigLore.add("");
        trigLore.add(lang.getMessage("creation.trigger-available"));
        trigLore.addAll(Arrays.asList(triggerLore));
        inv.setItem(19, ItemBuilder.create(Material.TRIPWIRE_HOOK, lang.getMessage("creation.trigger-slot"), trigLore.toArray(new String[0])));

        // Slots 20, 28 y 29 - opciones según el trigger
        if (adv != null) {
            // The trigger blocks below are independent ifs, not an else-if chain, so a trigger
            // matching several of them has slots 20, 28 or 29 written more than once and the last
            // write wins. For example BREAK_BLOCK gets slot 29 here and again from the wide amount
            // block further down. A null block type shows as a BARRIER with the any label.
            if (adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK") || 
                adv.getTrigger().equals("HARVEST") || adv.getTrigger().equals("SNIFF")) {
                inv.setItem(28, ItemBuilder.create(
                        adv.getBlockType() != null ? adv.getBlockType() : Material.BARRIER,
                        lang.getMessage("creation.block-slot"),
                        adv.getBlockType() != null ? 
                            lang.getMessage("creation.block-current", "{block}", adv.getBlockType().name()) :
                            lang.getMessage("creation.block-any")
                ));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.PAPER, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }
            // Item-filter triggers share this slot 28 display. Their amount and custom-model-data
            // slots come from the wide block further down. A null item type shows as a BARRIER
            // with the any label.
            if (adv.getTrigger().equals("OBTAIN_ITEM") || adv.getTrigger().equals("CRAFT_ITEM") ||
                    adv.getTrigger().equals("SMELT_ITEM") || adv.getTrigger().equals("FISH") ||
                    adv.getTrigger().equals("CONSUME") || adv.getTrigger().equals("EAT") ||
                    adv.getTrigger().equals("DROP_ITEM") || adv.getTrigger().equals("ARMOR_EQUIP") ||
                    adv.getTrigger().equals("FILL_BUCKET") || adv.getTrigger().equals("EMPTY_BUCKET")) {
                inv.setItem(28, ItemBuilder.create(
                        adv.getItemType() != null ? adv.getItemType() : Material.BARRIER,
                        lang.getMessage("creation.item-slot"),
                        adv.getItemType() != null ? 
                            lang.getMessage("creation.item-current", "{item}", adv.getItemType().name()) :
                            lang.getMessage("creation.item-any"),
                        "",
                        lang.getMessage("creation.item-click")
                ));
            }
            // Entity triggers keep their target in the item type field as a spawn-egg material, so
            // the label strips the _SPAWN_EGG suffix: SHEEP_SPAWN_EGG is shown as SHEEP, and the
            // egg itself is the slot icon. KILL also matches the counter-only block further down,
            // which writes only slot 29.
            if (adv.getTrigger().equals("BREED") || adv.getTrigger().equals("TAME") || 
                adv.getTrigger().equals("KILL") || adv.getTrigger().equals("SHEAR") ||
                adv.getTrigger().equals("MILK")) {
                String entityName = adv.getItemType() != null ? 
                    adv.getItemType().name().replace("_SPAWN_EGG", "") : "ANY";
                inv.setItem(28, ItemBuilder.create(
                        adv.getItemType() != null ? adv.getItemType() : Material.BARRIER,
                        lang.getMessage("creation.entity-slot"),
                        adv.getItemType() != null ? 
                            lang.getMessage("creation.entity-current", "{entity}", entityName) :
                            lang.getMessage("creation.entity-any"),
                        "",
                        lang.getMessage("creation.entity-click")
                ));
            }
            // TRADE keeps its profession as a name string. The label follows
            // hasVillagerProfession, the text falls back to ANY on null, and the icon is always a
            // villager spawn egg. Its EMERALD amount control is not overwritten later, since TRADE
            // is in neither the wide block nor the counter-only block.
            if (adv.getTrigger().equals("TRADE")) {
                String prof = adv.getVillagerProfession() != null ? adv.getVillagerProfession() : "ANY";
                inv.setItem(28, ItemBuilder.create(Material.VILLAGER_SPAWN_EGG,
                        lang.getMessage("creation.profession-slot"),
                        adv.hasVillagerProfession() ? 
                            lang.getMessage("creation.profession-current", "{profession}", prof) :
                            lang.getMessage("creation.profession-any"),
                        "",
                        lang.getMessage("creation.profession-click")
                ));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.EMERALD, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }
            // Wide group for triggers that count an amount, with slot 29 shown as PAPER. The
            // nested check gives slot 20 a custom-model-data control for the item-like triggers
            // and for BREED and TAME. It leaves slot 20 to other blocks or empty for SHEAR, MILK
            // and the block triggers, and SHEAR's slot 20 is filled by the sheep colour block
            // further down.
            if (adv.getTrigger().equals("OBTAIN_ITEM") || adv.getTrigger().equals("CRAFT_ITEM") ||
                    adv.getTrigger().equals("SMELT_ITEM") || adv.getTrigger().equals("FISH") ||
                    adv.getTrigger().equals("BREED") || adv.getTrigger().equals("TAME") ||
                    adv.getTrigger().equals("CONSUME") || adv.getTrigger().equals("EAT") ||
                    adv.getTrigger().equals("DROP_ITEM") || adv.getTrigger().equals("ARMOR_EQUIP") ||
                    adv.getTrigger().equals("FILL_BUCKET") || adv.getTrigger().equals("EMPTY_BUCKET") ||
                    adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK") ||
                    adv.getTrigger().equals("HARVEST") || adv.getTrigger().equals("SHEAR") ||
                    adv.getTrigger().equals("MILK")) {

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.PAPER, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));

                if (!adv.getTrigger().equals("SHEAR") && !adv.getTrigger().equals("MILK") &&
                        !adv.getTrigger().equals("BREAK_BLOCK") && !adv.getTrigger().equals("PLACE_BLOCK") &&
                        !adv.getTrigger().equals("HARVEST")) {
                    // Enabled shows a NAME_TAG with the stored number, otherwise a PAPER disabled
                    // entry. Both use the same lore, so the control text is identical either way.
                    if (adv.hasCustomModelData()) {
                        String[] lore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                        inv.setItem(20, ItemBuilder.create(Material.NAME_TAG, 
                                lang.getMessage("creation.custom-model-data-enabled", "{cmd}", String.valueOf(adv.getCustomModelData())), lore));
                    } else {
                        String[] lore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                        inv.setItem(20, ItemBuilder.create(Material.PAPER, lang.getMessage("creation.custom-model-data-disabled"), lore));
                    }
                }
            }
            // Only the first line of the dimension lore is shown, after the current-or-any line
            // and a blank spacer; further lines in the translation are dropped.
            if (adv.getTrigger().equals("ENTER_DIMENSION")) {
                String[] lore = lang.getMessage("creation.dimension-lore").split("\n");
                inv.setItem(28, ItemBuilder.create(Material.OBSIDIAN, lang.getMessage("creation.dimension-slot"),
                        adv.hasDimensionRestriction() ?
                                lang.getMessage("creation.dimension-current", "{dimension}", adv.getDimension()) :
                                lang.getMessage("creation.dimension-any"),
                        "",
                        lore[0]));
            }
            // A null travel mode is displayed as TOTAL, the same way the slot 28 click treats
            // null. The distance shown in slot 29 is read from getRequiredAmount, the field that
            // slot 29 clicks change.
            if (adv.getTrigger().equals("TRAVEL_DISTANCE")) {
                String travelMode = adv.getTravelMode() != null ? adv.getTravelMode() : "TOTAL";
                String[] modeLore = lang.getMessage("creation.travel-mode-lore").split("\n");
                List<String> modLore = new ArrayList<>();
                modLore.add(lang.getMessage("creation.travel-mode-current", "{mode}", travelMode));
                modLore.add("");
                modLore.addAll(Arrays.asList(modeLore));
                inv.setItem(28, ItemBuilder.create(Material.LEATHER_BOOTS, lang.getMessage("creation.travel-mode-slot"), modLore.toArray(new String[0])));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.distance-current", "{distance}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.COMPASS, lang.getMessage("creation.distance-slot"), amLore.toArray(new String[0])));
            }

            // ENCHANT_ITEM reuses the item-filter display for slot 28 but is outside the wide
            // block. Its amount uses an ENCHANTING_TABLE icon, and it gets no custom-model-data
            // slot.
            if (adv.getTrigger().equals("ENCHANT_ITEM")) {
                inv.setItem(28, ItemBuilder.create(
                        adv.getItemType() != null ? adv.getItemType() : Material.BARRIER,
                        lang.getMessage("creation.item-slot"),
                        adv.getItemType() != null ? 
                            lang.getMessage("creation.item-current", "{item}", adv.getItemType().name()) :
                            lang.getMessage("creation.item-any"),
                        "",
                        lang.getMessage("creation.item-click")
                ));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.ENCHANTING_TABLE, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }

            // ENCHANT uses three controls: slot 20 for the enchantment name, with null shown as
            // any; slot 28 for the minimum level; and slot 29 for the amount. The click handler
            // gives slot 28 its own level branch for this trigger.
            if (adv.getTrigger().equals("ENCHANT")) {
                String[] enchantLore = lang.getMessage("creation.enchantment-lore").split("\n");
                List<String> enchLore = new ArrayList<>();
                enchLore.add(adv.getEnchantmentType() != null ? 
                    lang.getMessage("creation.enchantment-current", "{enchant}", adv.getEnchantmentType()) :
                    lang.getMessage("creation.enchantment-any"));
                enchLore.addAll(Arrays.asList(enchantLore));
                inv.setItem(20, ItemBuilder.create(Material.ENCHANTED_BOOK, lang.getMessage("creation.enchantment-slot"),
                        enchLore.toArray(new String[0])));

                String[] levelLore = lang.getMessage("creation.minimum-level-controls").split("\n");
                List<String> lvlLore = new ArrayList<>();
                lvlLore.add(lang.getMessage("creation.minimum-level-current", "{level}", String.valueOf(adv.getMinimumLevel())));
                lvlLore.addAll(Arrays.asList(levelLore));
                inv.setItem(28, ItemBuilder.create(Material.EXPERIENCE_BOTTLE, lang.getMessage("creation.minimum-level-slot"),
                        lvlLore.toArray(new String[0])));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.ENCHANTING_TABLE, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }

            // POTION_EFFECT mirrors ENCHANT. Slot 20 holds the effect name and shows any when
            // hasPotionEffectRestriction is false. Slot 28 holds the minimum amplifier and slot 29
            // the amount.
            if (adv.getTrigger().equals("POTION_EFFECT")) {
                String[] effectLore = lang.getMessage("creation.potion-effect-lore").split("\n");
                List<String> effLore = new ArrayList<>();
                effLore.add(adv.hasPotionEffectRestriction() ?
                        lang.getMessage("creation.potion-effect-current", "{effect}", adv.getPotionEffectType()) :
                        lang.getMessage("creation.potion-effect-any"));
                effLore.addAll(Arrays.asList(effectLore));
                inv.setItem(20, ItemBuilder.create(Material.POTION, lang.getMessage("creation.potion-effect-slot"),
                        effLore.toArray(new String[0])));

                String[] amplifierLore = lang.getMessage("creation.amplifier-controls").split("\n");
                List<String> ampLore = new ArrayList<>();
                ampLore.add(lang.getMessage("creation.amplifier-current", "{level}", String.valueOf(adv.getMinimumAmplifier())));
                ampLore.addAll(Arrays.asList(amplifierLore));
                inv.setItem(28, ItemBuilder.create(Material.BLAZE_POWDER, lang.getMessage("creation.amplifier-slot"), ampLore.toArray(new String[0])));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.BREWING_STAND, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }

            // The death cause is changed by clicking slot 28 through a fixed cycle rather than by
            // chat; a null cause is displayed as ANY.
            if (adv.getTrigger().equals("DEATH")) {
                String deathCause = adv.getDeathCause() != null ? adv.getDeathCause() : "ANY";
                String[] causeLore = lang.getMessage("creation.death-cause-lore").split("\n");
                List<String> cLore = new ArrayList<>();
                cLore.add(lang.getMessage("creation.death-cause-current", "{cause}", deathCause));
                cLore.add("");
                cLore.addAll(Arrays.asList(causeLore));
                inv.setItem(28, ItemBuilder.create(Material.SKELETON_SKULL, lang.getMessage("creation.death-cause-slot"),
                        cLore.toArray(new String[0])));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.IRON_SWORD, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }

            // SHEAR is excluded from the custom-model-data slot, so this is slot 20's only content
            // for it and selects the sheep colour. The label tests hasSheepColorRestriction, while
            // the text falls back to ANY on null.
            if (adv.getTrigger().equals("SHEAR")) {
                String shearColor = adv.getSheepColor() != null ? adv.getSheepColor() : "ANY";
                String[] colorLore = lang.getMessage("creation.sheep-color-lore").split("\n");
                List<String> sLore = new ArrayList<>();
                sLore.add(adv.hasSheepColorRestriction() ? 
                    lang.getMessage("creation.sheep-color-current", "{color}", shearColor) :
                    lang.getMessage("creation.sheep-color-any"));
                sLore.add("");
                sLore.addAll(Arrays.asList(colorLore));
                inv.setItem(20, ItemBuilder.create(Material.WHITE_WOOL, lang.getMessage("creation.sheep-color-slot"),
                        sLore.toArray(new String[0])));
            }
            
            // SLEEP uses slot 20 for the bed colour and slot 29 for the amount. It is in no other
            // group, so nothing overwrites these writes.
            if (adv.getTrigger().equals("SLEEP")) {
                String bedColor = adv.getBedColor() != null ? adv.getBedColor() : "ANY";
                String[] colorLore = lang.getMessage("creation.bed-color-lore").split("\n");
                List<String> bLore = new ArrayList<>();
                bLore.add(adv.hasBedColorRestriction() ? 
                    lang.getMessage("creation.bed-color-current", "{color}", bedColor) :
                    lang.getMessage("creation.bed-color-any"));
                bLore.add("");
                bLore.addAll(Arrays.asList(colorLore));
                inv.setItem(20, ItemBuilder.create(Material.RED_BED, lang.getMessage("creation.bed-color-slot"),
                        bLore.toArray(new String[0])));

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                inv.setItem(29, ItemBuilder.create(Material.RED_BED, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }

            // Triggers that have only a counter. The icon is picked by trigger name, with
            // IRON_SWORD as the fallback, so GLIDE shows an ELYTRA while KILL, JUMP and the damage
            // triggers show the sword. KILL gets its slot 28 entity filter from the entity block
            // and its counter only from here.
            if (adv.getTrigger().equals("ANVIL_USE") || adv.getTrigger().equals("GRINDSTONE_USE") ||
                    adv.getTrigger().equals("KILL") || adv.getTrigger().equals("DAMAGE_DEALT") ||
                    adv.getTrigger().equals("DAMAGE_TAKEN") || adv.getTrigger().equals("JUMP") ||
                    adv.getTrigger().equals("RIPTIDE") || adv.getTrigger().equals("COMPOSTER_USE") ||
                    adv.getTrigger().equals("RAID_WIN") || adv.getTrigger().equals("TARGET_BLOCK") ||
                    adv.getTrigger().equals("BELL_RING") || adv.getTrigger().equals("CROSSBOW_SHOT") ||
                    adv.getTrigger().equals("FIREWORK") || adv.getTrigger().equals("GLIDE") ||
                    adv.getTrigger().equals("SWIM") || adv.getTrigger().equals("CLIMB")) {

                String[] amountLore = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amLore = new ArrayList<>();
                amLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(adv.getRequiredAmount())));
                amLore.addAll(Arrays.asList(amountLore));
                Material icon = adv.getTrigger().equals("ANVIL_USE") ? Material.ANVIL : 
                               adv.getTrigger().equals("GRINDSTONE_USE") ? Material.GRINDSTONE : 
                               adv.getTrigger().equals("COMPOSTER_USE") ? Material.COMPOSTER :
                               adv.getTrigger().equals("FIREWORK") ? Material.FIREWORK_ROCKET :
                               adv.getTrigger().equals("GLIDE") ? Material.ELYTRA :
                               adv.getTrigger().equals("SWIM") ? Material.WATER_BUCKET :
                               adv.getTrigger().equals("CLIMB") ? Material.LADDER :
                               Material.IRON_SWORD;
                inv.setItem(29, ItemBuilder.create(icon, lang.getMessage("creation.amount-slot"), amLore.toArray(new String[0])));
            }
        }

        // Slots 21 y 22 - Posición X / Y
        if (adv != null) {
            // The same controls lore serves both position slots; only the current-value line
            // differs. Values are floats, so a half step prints as, for example, 1.5.
            String[] posLore = lang.getMessage("creation.position-controls").split("\n");
            List<String> xLore = new ArrayList<>();
            xLore.add(lang.getMessage("creation.position-current", "{position}", String.valueOf(adv.getDisplayX())));
            xLore.add("");
            xLore.addAll(Arrays.asList(posLore));
            inv.setItem(21, ItemBuilder.create(Material.COMPASS, lang.getMessage("creation.position-x"), xLore.toArray(new String[0])));

            List<String> yLore = new ArrayList<>();
            yLore.add(lang.getMessage("creation.position-current", "{position}", String.valueOf(adv.getDisplayY())));
            yLore.add("");
            yLore.addAll(Arrays.asList(posLore));
            inv.setItem(22, ItemBuilder.create(Material.COMPASS, lang.getMessage("creation.position-y"), yLore.toArray(new String[0])));

            // Slot 23 - Frame Type
            Material frameIcon = switch (adv.getFrameType()) {
                // Only GOAL and CHALLENGE get distinct icons; TASK, and any other string, shows as
                // STONE.
                case "GOAL" -> Material.IRON_BLOCK;
                case "CHALLENGE" -> Material.GOLD_BLOCK;
                default -> Material.STONE;
            };

            // The frame label prints the stored string as is, while clicks on slot 23 cycle it
            // through TASK, GOAL and CHALLENGE.
            String[] frameLore = lang.getMessage("creation.frame-types").split("\n");
            List<String> fLore = new ArrayList<>();
            fLore.add(lang.getMessage("creation.frame-current", "{frame}", adv.getFrameType()));
            fLore.add("");
            fLore.addAll(Arrays.asList(frameLore));
            inv.setItem(23, ItemBuilder.create(frameIcon, lang.getMessage("creation.frame-slot"), fLore.toArray(new String[0])));

            // The toggles in slots 30 to 32 each swap both icon and label on their flag and keep a
            // fixed lore.
            String[] toastLore = lang.getMessage("creation.toast-lore").split("\n");
            inv.setItem(30, ItemBuilder.create(
                    adv.isShowToast() ? Material.BELL : Material.IRON_BARS,
                    adv.isShowToast() ? lang.getMessage("creation.toast-on") : lang.getMessage("creation.toast-off"),
                    toastLore
            ));

            // Slot 31 - Announce Chat
            String[] chatLore = lang.getMessage("creation.announce-lore").split("\n");
            inv.setItem(31, ItemBuilder.create(
                    adv.isAnnounceChat() ? Material.WRITABLE_BOOK : Material.BOOK,
                    adv.isAnnounceChat() ? lang.getMessage("creation.announce-on") : lang.getMessage("creation.announce-off"),
                    chatLore
            ));

            // Slot 32 - Action Bar (controlado por global)
            if (actionBarEnabled) {
                // With the plugin-wide action bar setting off, the per-advancement flag is hidden
                // behind a BARRIER and the slot 32 click refuses to change it. The stored value on
                // the draft is left as it is and is still copied on save.
                String[] actionLore = lang.getMessage("creation.actionbar-lore").split("\n");
                inv.setItem(32, ItemBuilder.create(
                        adv.isShowActionBar() ? Material.PAPER : Material.MAP,
                        adv.isShowActionBar() ? lang.getMessage("creation.actionbar-on") : lang.getMessage("creation.actionbar-off"),
                        actionLore
                ));
            } else {
                String[] disabledLore = lang.getMessage("creation.actionbar-disabled-lore").split("\n");
                inv.setItem(32, ItemBuilder.create(Material.BARRIER, lang.getMessage("creation.actionbar-disabled"), disabledLore));
            }

            // Slot 33 - Sound
            String[] soundLore = lang.getMessage("creation.sound-lore", 
                "{sound}", adv.getSound().name(), 
                "{volume}", String.valueOf(adv.getVolume()), 
                "{pitch}", String.valueOf(adv.getPitch())).split("\n");
            // The sound lore is filled with three placeholder pairs: sound name, volume and pitch.
            // Volume and pitch have no control in this menu and keep the draft's values. The icon
            // follows only the play-sound flag.
            inv.setItem(33, ItemBuilder.create(
                    adv.isPlaySound() ? Material.NOTE_BLOCK : Material.MUSIC_DISC_13,
                    adv.isPlaySound() ? lang.getMessage("creation.sound-on") : lang.getMessage("creation.sound-off"),
                    soundLore
            ));
        }

        // Slot 37 - Reward (comandos)
        String[] rewardLore = lang.getMessage("creation.reward-lore").split("\n");
        // Written even without a draft, in which case it shows the off state. Turning the reward
        // on is what makes slot 38 appear.
        inv.setItem(37, ItemBuilder.create(
                adv != null && adv.hasReward() ? Material.EMERALD : Material.COAL,
                adv != null && adv.hasReward() ? lang.getMessage("creation.reward-on") : lang.getMessage("creation.reward-off"),
                rewardLore
        ));

        // Slot 38 - Reward Commands (solo con recompensa activa)
        if (adv != null && adv.hasReward()) {
            // Each command is listed on its own line after the header, prefixed with the
            // section-sign white colour code. An empty list shows the none message instead.
            List<String> cmdsLore = new ArrayList<>();
            cmdsLore.add(lang.getMessage("creation.reward-commands-lore-header"));
            if (adv.getRewardCommands().isEmpty()) {
                cmdsLore.add(lang.getMessage("creation.reward-commands-none"));
            } else {
                for (String cmd : adv.getRewardCommands()) {
                    cmdsLore.add("§f- " + cmd);
                }
            }
            cmdsLore.addAll(Arrays.asList(lang.getMessage("creation.reward-commands-controls").split("\n")));
            inv.setItem(38, ItemBuilder.create(Material.COMMAND_BLOCK, lang.getMessage("creation.reward-commands"), cmdsLore.toArray(new String[0])));
        }

        // Slot 39 - Money Reward (solo Vault)
        if (adv != null && VaultHook.isEnabled()) {
            // The amount is formatted through VaultHook even while the money reward is toggled
            // off, so the configured sum stays visible. Without Vault the slot becomes a BARRIER,
            // and clicks on it only send the not-installed message.
            String[] moneyLore = lang.getMessage("creation.money-lore", "{amount}", VaultHook.format(adv.getMoneyAmount())).split("\n");
            inv.setItem(39, ItemBuilder.create(
                    adv.hasMoneyReward() ? Material.GOLD_INGOT : Material.IRON_INGOT,
                    adv.hasMoneyReward() ? lang.getMessage("creation.money-on") : lang.getMessage("creation.money-off"),
                    moneyLore
            ));
        } else if (adv != null && !VaultHook.isEnabled()) {
            String[] unavailableLore = lang.getMessage("creation.money-unavailable-lore").split("\n");
            inv.setItem(39, ItemBuilder.create(Material.BARRIER, lang.getMessage("creation.money-unavailable"), unavailableLore));
        }

        // Slot 40 - Requires
        if (adv != null) {
            // Lists the IDs this advancement requires. The label follows hasRequirements, while
            // the list falls back to the none line when empty.
            List<String> reqLore = new ArrayList<>();
            reqLore.add(lang.getMessage("creation.requires-lore-header"));
            if (adv.getRequires().isEmpty()) {
                reqLore.add(lang.getMessage("creation.requires-none"));
            } else {
                for (String req : adv.getRequires()) {
                    reqLore.add("§f- " + req);
                }
            }
            reqLore.addAll(Arrays.asList(lang.getMessage("creation.requires-controls").split("\n")));
            inv.setItem(40, ItemBuilder.create(Material.CHAIN,
                    adv.hasRequirements() ? lang.getMessage("creation.requires-on") : lang.getMessage("creation.requires-off"),
                    reqLore.toArray(new String[0])
            ));
        }

        // Slot 42 - Allowed Worlds
        if (adv != null) {
            // An empty allowed-worlds list is displayed with the all-worlds line, so clearing the
            // list through slot 42 is shown as no restriction.
            List<String> worldsLore = new ArrayList<>();
            worldsLore.add(lang.getMessage("creation.worlds-lore-header"));
            if (adv.getAllowedWorlds().isEmpty()) {
                worldsLore.add(lang.getMessage("creation.worlds-all"));
            } else {
                for (String world : adv.getAllowedWorlds()) {
                    worldsLore.add("§f- " + world);
                }
            }
            worldsLore.addAll(Arrays.asList(lang.getMessage("creation.worlds-controls").split("\n")));
            inv.setItem(42, ItemBuilder.create(Material.GRASS_BLOCK, lang.getMessage("creation.worlds-slot"), worldsLore.toArray(new String[0])));
        }

        // Slot 43 - Permission (permite permiso personalizado)
        if (adv != null) {
            // A null permission is shown as None; the icon and label follow
            // hasPermissionRequirement.
            String[] permLore = lang.getMessage("creation.permission-lore", "{permission}", adv.getRequiredPermission() != null ? adv.getRequiredPermission() : "None").split("\n");
            inv.setItem(43, ItemBuilder.create(
                    adv.hasPermissionRequirement() ? Material.DIAMOND : Material.IRON_INGOT,
                    adv.hasPermissionRequirement() ? lang.getMessage("creation.permission-on") : lang.getMessage("creation.permission-off"),
                    permLore
            ));
        }

        // Slot 49 - Save
        inv.setItem(49, ItemBuilder.create(Material.GREEN_WOOL, lang.getMessage("creation.save-button")));

        // Slot 53 - Cancel
        inv.setItem(53, ItemBuilder.create(Material.RED_WOOL, lang.getMessage("creation.cancel-button")));

        // Fill borders
        ItemStack border = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Border slots: the whole top row, the first and last column of rows one to four, and the
        // bottom row except 49 and 53, which hold save and cancel. The same ItemStack instance
        // goes into all 24 slots.
        int[] borders = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 50, 51, 52};
        for (int slot : borders) {
            inv.setItem(slot, border);
        }
    }

    /**
     * Entry point for showing the editor. It keeps an existing draft, so returning from a chat
     * prompt resumes the same edits, and creates a default draft only for a player without one. It
     * resets the step to NONE on every call, so a step stored before open is lost.
     */
    public void open() {
        UUID playerId = player.getUniqueId();
        if (!creation.containsKey(playerId)) {
            // Placeholder ID built from the current time in milliseconds. It never reaches the
            // manager, because save builds a new advancement with an ID derived from the title.
            CustomAdvancement newAdv = new CustomAdvancement(
                    "temp_" + System.currentTimeMillis(), "Undefined", "Undefined", Material.STONE, "JOIN"
            );
            creation.put(playerId, newAdv);
        }
        step.put(playerId, CreationStep.NONE);
        player.openInventory(inv);
    }

    /**
     * True while the player holds a draft, whether or not a chat step is pending.
     */
    public static boolean isInCreation(UUID playerId) {
        return creation.containsKey(playerId);
    }

    /**
     * Collapses an absent entry and NONE into null, so callers test a single value to learn
     * whether the player's next chat message is an answer.
     */
    public static CreationStep getCurrentStep(UUID playerId) {
        CreationStep currentStep = step.get(playerId);
        return currentStep != null && currentStep != CreationStep.NONE ? currentStep : null;
    }

    /**
     * Applies one chat message to the field named by the player's pending step. It validates the
     * text where the step has rules, reports the result in chat and reopens the menu. Rejected
     * input leaves the draft field unchanged but still clears the step, so the player must click
     * the slot again to retry. It does nothing when the player has no draft.
     */
    public static void handleChatInput(Player player, String message) {
        UUID playerId = player.getUniqueId();
        CustomAdvancement adv = creation.get(playerId);
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        if (adv == null) return;

        // Each case runs to the end of this switch. A break inside an arrow case only leaves the
        // switch, so the shared tail that resets the step and reopens the menu still runs. Steps
        // without a case, such as NONE, change nothing and fall through to that tail.
        switch (step.get(playerId)) {
            case TITLE -> adv.setTitle(message);
            case DESCRIPTION -> adv.setDescription(message);
            case TRIGGER -> {
                // Trigger names are matched in upper case, so break_block selects BREAK_BLOCK.
                // Changing the trigger keeps every filter set for the old one on the draft, and
                // setupItems then shows only the controls of the new trigger.
                String trigger = message.toUpperCase();
                List<String> validTriggers = Arrays.asList(
                        "JOIN", "BREAK_BLOCK", "PLACE_BLOCK", "KILL", "OBTAIN_ITEM", "CRAFT_ITEM", "SMELT_ITEM",
                        "ANVIL_USE", "GRINDSTONE_USE", "ENCHANT_ITEM", "ENCHANT", "ENTER_DIMENSION", "TRAVEL_DISTANCE",
                        "FISH", "BREED", "TAME", "CONSUME", "EAT", "HARVEST", "TRADE", "POTION_EFFECT", 
                        "DEATH", "DAMAGE_DEALT", "DAMAGE_TAKEN", "JUMP", "DROP_ITEM", "SHEAR", "MILK",
                        "COMPOSTER_USE", "ARMOR_EQUIP", "FILL_BUCKET", "EMPTY_BUCKET", "SNIFF", "RIPTIDE",
                        "RAID_WIN", "TARGET_BLOCK", "BELL_RING", "CROSSBOW_SHOT", "FIREWORK", "GLIDE",
                        "SWIM", "CLIMB", "SLEEP"
                );
                if (validTriggers.contains(trigger)) {
                    adv.setTrigger(trigger);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-updated", "{trigger}", trigger));
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-invalid"));
                    // An invalid name resets the step and reopens directly, then returns before
                    // the shared tail; the outcome is the same as the tail's.
                    step.put(playerId, CreationStep.NONE);
                    new AdvancementCreateGUI(player).open();
                    return;
                }
            }
            case BLOCK -> {
                // Any, none or clear, in any letter case, remove the filter by storing null, which
                // the menu shows as the any entry.
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setBlockType(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "block"));
                } else {
                    try {
                        // Material.valueOf needs the exact constant name after upper-casing, so
                        // stone matches STONE. Text with spaces throws and lands in the
                        // invalid-material message. A material that is found but is not a block is
                        // rejected after the lookup.
                        Material block = Material.valueOf(message.toUpperCase());
                        if (block.isBlock()) {
                            // Validar que HARVEST solo acepte bloques de cultivo
                            if (adv.getTrigger().equals("HARVEST") && !AdvancementTriggerListener.CROP_BLOCKS.contains(block)) {
                                // HARVEST and SNIFF narrow the block further, to the crop and
                                // suspicious sets held by AdvancementTriggerListener. A miss
                                // reports the reason and leaves the block type as it was.
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-crop"));
                                break;
                            }
                            // Validar que SNIFF solo acepte bloques sospechosos
                            if (adv.getTrigger().equals("SNIFF") && !AdvancementTriggerListener.SUSPICIOUS_BLOCKS.contains(block)) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-sniffable"));
                                break;
                            }
                            adv.setBlockType(block);
                            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-updated"));
                        } else {
                            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-valid"));
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                    }
                }
            }
            case ITEM -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setItemType(null);
                    // Clearing the item also resets its custom model data to -1, the value this
                    // class stores for disabled, so no model filter is left without an item.
                    adv.setCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "item"));
                } else {
                    try {
                        // Any material name is accepted for the item, including blocks and spawn
                        // eggs, with no further check.
                        Material item = Material.valueOf(message.toUpperCase());
                        adv.setItemType(item);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.item-updated"));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                    }
                }
            }
            case ICON -> {
                try {
                    // Any material name is accepted for the icon; an unknown name leaves the
                    // current icon in place.
                    Material icon = Material.valueOf(message.toUpperCase());
                    adv.setIcon(icon);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
            }
            case ICON_CUSTOM_MODEL_DATA -> {
                try {
                    int cmd = Integer.parseInt(message);
                    // Every negative number is stored as -1 and reported as disabled, so -5 and -1
                    // give the same draft state; zero and above are kept. Text that is not an
                    // integer, such as 1.5, fails parsing and changes nothing.
                    if (cmd < 0) {
                        adv.setIconCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    } else {
                        adv.setIconCustomModelData(cmd);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
            }
            case REWARD_COMMAND -> {
                // Each message adds one command as typed. The menu reopens afterwards, so another
                // command needs another click on slot 38.
                adv.addRewardCommand(message);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.command-added"));
            }
            case SOUND_TYPE -> {
                try {
                    // Sound names are upper-cased before the lookup. An unknown name is caught and
                    // reported without changing the sound.
                    Sound sound = Sound.valueOf(message.toUpperCase());
                    adv.setSound(sound);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sound-updated", "{sound}", sound.toString()));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-sound"));
                }
            }
            case MONEY_AMOUNT -> {
                try {
                    double amount = Double.parseDouble(message);
                    // Zero is accepted and negatives are refused. For example 12.5 is stored and
                    // echoed through VaultHook.format, while -3 only sends the must-be-positive
                    // message.
                    if (amount >= 0) {
                        adv.setMoneyAmount(amount);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.money-updated", "{amount}", VaultHook.format(amount)));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.amount-positive"));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number"));
                }
            }
            case CUSTOM_MODEL_DATA -> {
                try {
                    // Same rules as the icon model data: negatives become -1 and mean disabled.
                    int cmd = Integer.parseInt(message);
                    if (cmd < 0) {
                        adv.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                    } else {
                        adv.setCustomModelData(cmd);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
            }
            case REQUIRES -> {
                // The trimmed ID must name an advancement the manager already knows, and unknown
                // IDs are refused. A duplicate is reported instead of added twice; otherwise the
                // ID is appended to the list returned by getRequires.
                String requiredId = message.trim();
                AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                if (manager.getAdvancement(requiredId) != null) {
                    if (!adv.getRequires().contains(requiredId)) {
                        adv.getRequires().add(requiredId);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-added", "{id}", requiredId));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-already-added"));
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.advancement-not-found", "{id}", requiredId));
                }
            }
            case PERMISSION -> {
                // The trimmed text is stored as typed, with no check against registered
                // permissions. Right-clicking slot 43 removes it.
                String permission = message.trim();
                adv.setRequiredPermission(permission);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.permission-updated", "{permission}", permission));
            }
            case DIMENSION -> {
                String dim = message.toUpperCase();
                // Matching happens after upper-casing, so nether selects NETHER. Apart from the
                // three clear words, only NORMAL, NETHER and THE_END are accepted.
                if (dim.equals("ANY") || dim.equals("NONE") || dim.equals("CLEAR")) {
                    adv.setDimension(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "dimension"));
                } else {
                    List<String> validDimensions = Arrays.asList("NORMAL", "NETHER", "THE_END");
                    if (validDimensions.contains(dim)) {
                        adv.setDimension(dim);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.dimension-updated", "{dimension}", dim));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.dimension-invalid"));
                    }
                }
            }
            case ENTITY -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setItemType(null);
                    // Entity filters live in the item type field, so clearing one also resets the
                    // custom model data, just as clearing an item does.
                    adv.setCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "entity"));
                } else {
                    String entityInput = message.toUpperCase();
                    // Intentar con el nombre directo primero
                    Material entity = null;
                    // Two lookups run. The first uses the typed name as is; the second appends
                    // _SPAWN_EGG whenever the first failed or found a material that is not an egg.
                    // Typing sheep or sheep_spawn_egg both end at SHEEP_SPAWN_EGG. Only a spawn
                    // egg is accepted as the result.
                    try {
                        entity = Material.valueOf(entityInput);
                    } catch (IllegalArgumentException ignored) {
                        // Si falla, intentar con _SPAWN_EGG
                    }
                    
                    if (entity == null || !entity.name().endsWith("_SPAWN_EGG")) {
                        try {
                            entity = Material.valueOf(entityInput + "_SPAWN_EGG");
                        } catch (IllegalArgumentException ignored) {
                            // Ambos intentos fallaron
                        }
                    }
                    
                    if (entity != null && entity.name().endsWith("_SPAWN_EGG")) {
                        // Validar que el trigger SHEAR solo acepte entidades shearable
                        if (adv.getTrigger().equals("SHEAR")) {
                            // SHEAR allows only SHEEP, SNOW_GOLEM and MOOSHROOM eggs, and MILK
                            // further down only COW and MOOSHROOM. A mismatch is reported and
                            // breaks out of the switch without storing the egg.
                            String entityName = entity.name().replace("_SPAWN_EGG", "");
                            if (!entityName.equals("SHEEP") && !entityName.equals("SNOW_GOLEM") && !entityName.equals("MOOSHROOM")) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-shear-entity"));
                                break;
                            }
                        }
                        
                        // Validar que el trigger MILK solo acepte vacas
                        if (adv.getTrigger().equals("MILK")) {
                            String entityName = entity.name().replace("_SPAWN_EGG", "");
                            if (!entityName.equals("COW") && !entityName.equals("MOOSHROOM")) {
                                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-milk-entity"));
                                break;
                            }
                        }
                        
                        adv.setItemType(entity);
                        // The confirmation echoes the typed name in upper case, so typing sheep
                        // reports SHEEP even though SHEEP_SPAWN_EGG is what gets stored.
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.entity-updated", "{entity}", entityInput));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-entity"));
                    }
                }
            }
            case PROFESSION -> {
                String profession = message.toUpperCase();
                if (profession.equals("ANY") || profession.equals("NONE") || profession.equals("CLEAR")) {
                    adv.setVillagerProfession(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "profession"));
                } else {
                    try {
                        // The profession is checked only by looking its name up on
                        // Villager.Profession; the draft stores the upper-cased string.
                        Villager.Profession.valueOf(profession);
                        adv.setVillagerProfession(profession);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.profession-updated", "{profession}", profession));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.profession-invalid"));
                    }
                }
            }
            case ENCHANTMENT_TYPE -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setEnchantmentType(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.enchantment-cleared"));
                } else {
                    // The enchantment name is stored upper-cased as typed, with no lookup, and
                    // echoed back the same way.
                    adv.setEnchantmentType(message.toUpperCase());
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.enchantment-updated", "{enchant}", message.toUpperCase()));
                }
            }
            case POTION_EFFECT_TYPE -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setPotionEffectType(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.potion-effect-cleared"));
                } else {
                    String effectType = message.toUpperCase();
                    try {
                        // The effect is checked by looking up its lower-cased name under the
                        // minecraft namespace, so speed is checked as minecraft:speed and stored
                        // as SPEED. Text that cannot form a namespaced key throws
                        // IllegalArgumentException and gets the same invalid message as an unknown
                        // effect.
                        if (PotionEffectType.getByKey(NamespacedKey.minecraft(effectType.toLowerCase())) != null) {
                            adv.setPotionEffectType(effectType);
                            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.potion-effect-updated", "{effect}", effectType));
                        } else {
                            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-potion-effect"));
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-potion-effect"));
                    }
                }
            }
            case SHEEP_COLOR -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setSheepColor(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sheep-color-cleared"));
                } else {
                    String color = message.toUpperCase();
                    try {
                        // Colours are checked against DyeColor names and stored as the upper-case
                        // string. Bed colours below follow the same rule, with an error that
                        // quotes the rejected colour.
                        DyeColor.valueOf(color);
                        adv.setSheepColor(color);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sheep-color-updated", "{color}", color));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-color"));
                    }
                }
            }
            case BED_COLOR -> {
                if (message.equalsIgnoreCase("any") || message.equalsIgnoreCase("none") || message.equalsIgnoreCase("clear")) {
                    adv.setBedColor(null);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.bed-color-cleared"));
                } else {
                    String color = message.toUpperCase();
                    try {
                        DyeColor.valueOf(color);
                        adv.setBedColor(color);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.bed-color-updated", "{color}", color));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.bed-color-not-exists", "{color}", color));
                    }
                }
            }
        }
        // Shared tail: clearing the step ends the prompt, and the fresh GUI instance rebuilds
        // every slot from the updated draft.
        step.put(playerId, CreationStep.NONE);
        new AdvancementCreateGUI(player).open();
    }

    /**
     * Routes a click on one menu slot. Some slots edit the draft and reopen a rebuilt menu at
     * once. Others store a chat step, close the menu and send a prompt, leaving the work to
     * handleChatInput. What right-click and shift-click mean differs per slot. Clicks on empty or
     * border slots, on slots not tied to the current trigger, and from a player without a draft do
     * nothing.
     */
    public static void handleClick(Player player, int slot, boolean isRightClick, boolean isShiftClick) {
        UUID playerId = player.getUniqueId();
        CustomAdvancement adv = creation.get(playerId);
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarEnabled();
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        if (adv == null) return;

        switch (slot) {
            case 49 -> { // Save
                // Save derives the ID from the title. If that ID is already taken, a counter
                // suffix is appended until the manager has nothing under it: with my_quest taken,
                // the loop tries my_quest_1, then my_quest_2, and so on.
                String baseId = generateIdFromTitle(adv.getTitle());
                String id = baseId;
                AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                int suffix = 1;
                while (manager.getAdvancement(id) != null) {
                    id = baseId + "_" + suffix;
                    suffix++;
                }

                // The constructor takes the identity fields and copyProperties the rest, so the
                // saved advancement is a new object separate from the draft. The draft's temporary
                // ID is discarded.
                CustomAdvancement newAdv = new CustomAdvancement(
                        id, adv.getTitle(), adv.getDescription(), adv.getIcon(), adv.getTrigger()
                );
                copyProperties(adv, newAdv);
                manager.register(newAdv);
                // Both map entries are dropped before the menu closes, so isInCreation already
                // reports false when the close happens.
                creation.remove(playerId);
                step.remove(playerId);
                player.sendMessage(lang.getMessage("messages.created"));
                player.closeInventory();
            }
            case 10 -> { // Title
                // Title, description and icon are edited only through chat: the step is stored
                // first, then the menu is closed and the prompt is sent.
                step.put(playerId, CreationStep.TITLE);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.title"));
            }
            case 11 -> { // Description
                step.put(playerId, CreationStep.DESCRIPTION);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.description"));
            }
            case 12 -> { // Icon
                step.put(playerId, CreationStep.ICON);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.icon"));
            }
            case 13 -> { // Icon Custom Model Data
                // Right-click disables the icon model data at once by storing -1 and rebuilds;
                // left-click asks for a number in chat.
                if (isRightClick) {
                    adv.setIconCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    new AdvancementCreateGUI(player).open();
                } else {
                    step.put(playerId, CreationStep.ICON_CUSTOM_MODEL_DATA);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.icon-cmd"));
                }
            }
            case 19 -> { // Trigger
                step.put(playerId, CreationStep.TRIGGER);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.trigger"));
            }
            // Slot 20 means different things per trigger: sheep colour for SHEAR, bed colour for
            // SLEEP, enchantment for ENCHANT, effect for POTION_EFFECT, and custom model data for
            // the item-like triggers plus BREED and TAME. In each, right-click clears the value to
            // null or -1 at once and left-click prompts in chat. Other triggers ignore the click.
            case 20 -> { // Custom Model Data / Sheep Color / Bed Color / Potion Effect / Enchantment
                if (adv.getTrigger().equals("SHEAR")) {
                    // Para trigger SHEAR - Sheep Color
                    if (isRightClick) {
                        adv.setSheepColor(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sheep-color-cleared"));
                        new AdvancementCreateGUI(player).open();
                    } else {
                        step.put(playerId, CreationStep.SHEEP_COLOR);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.sheep-color"));
                    }
                } else if (adv.getTrigger().equals("SLEEP")) {
                    // Para trigger SLEEP - Bed Color
                    if (isRightClick) {
                        adv.setBedColor(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.bed-color-cleared"));
                        new AdvancementCreateGUI(player).open();
                    } else {
                        step.put(playerId, CreationStep.BED_COLOR);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.bed-color"));
                    }
                } else if (adv.getTrigger().equals("ENCHANT")) {
                    // Para trigger ENCHANT
                    if (isRightClick) {
                        adv.setEnchantmentType(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.enchantment-cleared"));
                        new AdvancementCreateGUI(player).open();
                    } else {
                        step.put(playerId, CreationStep.ENCHANTMENT_TYPE);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.enchantment-type"));
                    }
                } else if (adv.getTrigger().equals("POTION_EFFECT")) {
                    // Para trigger POTION_EFFECT
                    if (isRightClick) {
                        adv.setPotionEffectType(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.potion-effect-cleared"));
                        new AdvancementCreateGUI(player).open();
                    } else {
                        step.put(playerId, CreationStep.POTION_EFFECT_TYPE);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.potion-effect-type"));
                    }
                } else if (adv.getTrigger().equals("OBTAIN_ITEM") || adv.getTrigger().equals("CRAFT_ITEM") ||
                        adv.getTrigger().equals("SMELT_ITEM") || adv.getTrigger().equals("FISH") ||
                        adv.getTrigger().equals("BREED") || adv.getTrigger().equals("TAME") ||
                        adv.getTrigger().equals("CONSUME") || adv.getTrigger().equals("EAT") ||
                        adv.getTrigger().equals("DROP_ITEM") || adv.getTrigger().equals("ARMOR_EQUIP") ||
                        adv.getTrigger().equals("FILL_BUCKET") || adv.getTrigger().equals("EMPTY_BUCKET")) {
                    if (isRightClick) {
                        adv.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                        new AdvancementCreateGUI(player).open();
                    } else {
                        step.put(playerId, CreationStep.CUSTOM_MODEL_DATA);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.custom-model-data"));
                    }
                }
            }
            case 21 -> { // Display X
                // Display positions move by 0.5, or 1.0 with shift. Left-click adds with no upper
                // limit. Right-click subtracts but stops at zero, so 0.5 minus a shifted 1.0 gives
                // 0, not -0.5.
                float increment = isShiftClick ? 1.0f : 0.5f;
                if (isRightClick) {
                    adv.setDisplayX(Math.max(0, adv.getDisplayX() - increment));
                } else {
                    adv.setDisplayX(adv.getDisplayX() + increment);
                }
                new AdvancementCreateGUI(player).open();
            }
            case 22 -> { // Display Y
                float increment = isShiftClick ? 1.0f : 0.5f;
                if (isRightClick) {
                    adv.setDisplayY(Math.max(0, adv.getDisplayY() - increment));
                } else {
                    adv.setDisplayY(adv.getDisplayY() + increment);
                }
                new AdvancementCreateGUI(player).open();
            }
            case 23 -> { // Frame Type
                String currentType = adv.getFrameType();
                // Cycles TASK to GOAL to CHALLENGE and back to TASK; any other stored string
                // restarts at TASK.
                String newType = switch (currentType) {
                    case "TASK" -> "GOAL";
                    case "GOAL" -> "CHALLENGE";
                    default -> "TASK";
                };
                adv.setFrameType(newType);
                new AdvancementCreateGUI(player).open();
            }
            case 28 -> { // Block/Item/Entity/Profession/Dimension/Minimum Level/Amplifier/Travel Mode/Death Cause
                // Slot 28 is dispatched by trigger. ENCHANT and POTION_EFFECT adjust numbers in
                // place, TRAVEL_DISTANCE and DEATH cycle fixed values, and the filter triggers
                // open a chat prompt for a block, item, entity, profession or dimension.
                if (adv.getTrigger().equals("ENCHANT")) {
                    // Shift is tested before right-click, so shift resets the minimum level to 0
                    // even with the right button; otherwise right-click adds 5 and left-click adds
                    // 1. The only way down is the reset. The amplifier below follows the same
                    // rules.
                    if (isShiftClick) {
                        adv.setMinimumLevel(0);
                    } else if (isRightClick) {
                        adv.setMinimumLevel(adv.getMinimumLevel() + 5);
                    } else {
                        adv.setMinimumLevel(adv.getMinimumLevel() + 1);
                    }
                    new AdvancementCreateGUI(player).open();
                } else if (adv.getTrigger().equals("POTION_EFFECT")) {
                    if (isShiftClick) {
                        adv.setMinimumAmplifier(0);
                    } else if (isRightClick) {
                        adv.setMinimumAmplifier(adv.getMinimumAmplifier() + 5);
                    } else {
                        adv.setMinimumAmplifier(adv.getMinimumAmplifier() + 1);
                    }
                    new AdvancementCreateGUI(player).open();
                } else if (adv.getTrigger().equals("TRAVEL_DISTANCE")) {
                    // A null mode counts as TOTAL, so the first click on a fresh draft stores
                    // WALKING. The cycle is TOTAL, WALKING, BOAT, then TOTAL again.
                    String currentMode = adv.getTravelMode() != null ? adv.getTravelMode() : "TOTAL";
                    String newMode = switch (currentMode) {
                        case "TOTAL" -> "WALKING";
                        case "WALKING" -> "BOAT";
                        case "BOAT" -> "TOTAL";
                        default -> "TOTAL";
                    };
                    adv.setTravelMode(newMode);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.travel-mode-updated", "{mode}", newMode));
                    new AdvancementCreateGUI(player).open();
                } else if (adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK") || adv.getTrigger().equals("HARVEST") || adv.getTrigger().equals("SNIFF")) {
                    // Block triggers prompt for a block name; ENCHANT_ITEM shares the item prompt
                    // that follows.
                    step.put(playerId, CreationStep.BLOCK);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.block"));
                } else if (adv.getTrigger().equals("OBTAIN_ITEM") || adv.getTrigger().equals("ENCHANT_ITEM") || 
                          adv.getTrigger().equals("SMELT_ITEM") || adv.getTrigger().equals("CRAFT_ITEM") ||
                          adv.getTrigger().equals("FISH") || adv.getTrigger().equals("CONSUME") ||
                          adv.getTrigger().equals("EAT") || adv.getTrigger().equals("DROP_ITEM") ||
                          adv.getTrigger().equals("ARMOR_EQUIP") || adv.getTrigger().equals("FILL_BUCKET") ||
                          adv.getTrigger().equals("EMPTY_BUCKET")) {
                    step.put(playerId, CreationStep.ITEM);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.item"));
                } else if (adv.getTrigger().equals("BREED") || adv.getTrigger().equals("TAME") ||
                        adv.getTrigger().equals("KILL") || adv.getTrigger().equals("SHEAR") ||
                        adv.getTrigger().equals("MILK")) {
                    step.put(playerId, CreationStep.ENTITY);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.entity"));
                } else if (adv.getTrigger().equals("TRADE")) {
                    step.put(playerId, CreationStep.PROFESSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.profession"));
                } else if (adv.getTrigger().equals("ENTER_DIMENSION")) {
                    step.put(playerId, CreationStep.DIMENSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.dimension"));
                } else if (adv.getTrigger().equals("DEATH")) {
                    // Death causes cycle ANY, FALL, LAVA, PVP, MOB and back to ANY, with null read
                    // as ANY. ANY is stored as null and reported as a cleared filter, so a click
                    // while the cause is MOB stores null.
                    String currentCause = adv.getDeathCause() != null ? adv.getDeathCause() : "ANY";
                    String newCause = switch (currentCause) {
                        case "ANY" -> "FALL";
                        case "FALL" -> "LAVA";
                        case "LAVA" -> "PVP";
                        case "PVP" -> "MOB";
                        default -> "ANY";
                    };
                    if (newCause.equals("ANY")) {
                        adv.setDeathCause(null);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.filter-cleared", "{filter}", "death cause"));
                    } else {
                        adv.setDeathCause(newCause);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.death-cause-updated", "{cause}", newCause));
                    }
                    new AdvancementCreateGUI(player).open();
                }
            }
            case 29 -> { // Amount
                if (adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK") || adv.getTrigger().equals("HARVEST") || adv.getTrigger().equals("SNIFF")
                        || adv.getTrigger().equals("OBTAIN_ITEM") || adv.getTrigger().equals("CRAFT_ITEM") || adv.getTrigger().equals("SMELT_ITEM")
                        || adv.getTrigger().equals("ANVIL_USE") || adv.getTrigger().equals("GRINDSTONE_USE") || adv.getTrigger().equals("ENCHANT_ITEM")
                        || adv.getTrigger().equals("ENCHANT") || adv.getTrigger().equals("POTION_EFFECT") || adv.getTrigger().equals("TRAVEL_DISTANCE")
                        || adv.getTrigger().equals("FISH") || adv.getTrigger().equals("BREED") || adv.getTrigger().equals("TAME")
                        || adv.getTrigger().equals("KILL") || adv.getTrigger().equals("CONSUME") || adv.getTrigger().equals("EAT") || adv.getTrigger().equals("DROP_ITEM")
                        || adv.getTrigger().equals("ARMOR_EQUIP") || adv.getTrigger().equals("FILL_BUCKET") || adv.getTrigger().equals("EMPTY_BUCKET") 
                        || adv.getTrigger().equals("TRADE") || adv.getTrigger().equals("DEATH") || adv.getTrigger().equals("DAMAGE_DEALT")
                        || adv.getTrigger().equals("DAMAGE_TAKEN") || adv.getTrigger().equals("JUMP") || adv.getTrigger().equals("RIPTIDE")
                        || adv.getTrigger().equals("SHEAR") || adv.getTrigger().equals("MILK") || adv.getTrigger().equals("COMPOSTER_USE")
                        || adv.getTrigger().equals("RAID_WIN") || adv.getTrigger().equals("TARGET_BLOCK") || adv.getTrigger().equals("BELL_RING")
                        || adv.getTrigger().equals("CROSSBOW_SHOT") || adv.getTrigger().equals("FIREWORK") || adv.getTrigger().equals("GLIDE")
                        || adv.getTrigger().equals("SWIM") || adv.getTrigger().equals("CLIMB") || adv.getTrigger().equals("SLEEP")) {
                    // Shift resets the required amount to 1 whichever button is used. Otherwise
                    // right-click adds 10 and left-click adds 1, so 1 becomes 11 or 2. Triggers
                    // outside the list, such as JOIN and ENTER_DIMENSION, ignore the click.
                    if (isShiftClick) {
                        adv.setRequiredAmount(1);
                    } else {
                        int currentAmount = adv.getRequiredAmount();
                        if (isRightClick) {
                            adv.setRequiredAmount(currentAmount + 10);
                        } else {
                            adv.setRequiredAmount(currentAmount + 1);
                        }
                    }
                    new AdvancementCreateGUI(player).open();
                }
            }
            case 30 -> { // Show Toast
                // Plain toggle: flip the flag and rebuild so the icon and label follow.
                adv.setShowToast(!adv.isShowToast());
                new AdvancementCreateGUI(player).open();
            }
            case 31 -> { // Announce Chat
                adv.setAnnounceChat(!adv.isAnnounceChat());
                new AdvancementCreateGUI(player).open();
            }
            case 32 -> { // Show Action Bar (controlado por global)
                // With the global action bar off, the flag stays as it is and only an explanation
                // is sent; the menu stays open.
                if (actionBarEnabled) {
                    adv.setShowActionBar(!adv.isShowActionBar());
                    new AdvancementCreateGUI(player).open();
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.actionbar-disabled-global"));
                }
            }
            case 33 -> { // Sound
                // Right-click asks for a sound name in chat; left-click only toggles whether the
                // sound plays.
                if (isRightClick) {
                    step.put(playerId, CreationStep.SOUND_TYPE);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.sound-type"));
                } else {
                    adv.setPlaySound(!adv.isPlaySound());
                    new AdvancementCreateGUI(player).open();
                }
            }
            case 37 -> { // Reward
                adv.setHasReward(!adv.hasReward());
                new AdvancementCreateGUI(player).open();
            }
            case 38 -> { // Reward Commands
                // Active only while the reward is on, the same condition setupItems uses to show
                // slot 38; otherwise the click is ignored. Commands are added one per chat
                // message, and this menu has no control for removing one.
                if (adv.hasReward()) {
                    step.put(playerId, CreationStep.REWARD_COMMAND);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.reward-command"));
                }
            }
            case 39 -> { // Money Reward (solo Vault)
                // Needs Vault; right-click asks for an amount and left-click toggles the money
                // reward.
                if (VaultHook.isEnabled()) {
                    if (isRightClick) {
                        step.put(playerId, CreationStep.MONEY_AMOUNT);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.money-amount"));
                    } else {
                        adv.setHasMoneyReward(!adv.hasMoneyReward());
                        new AdvancementCreateGUI(player).open();
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.vault-not-installed"));
                }
            }
            case 40 -> { // Requires
                // Right-click empties the whole requirement list at once; left-click adds one
                // requirement per chat message.
                if (isRightClick) {
                    adv.getRequires().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.requires-cleared"));
                    new AdvancementCreateGUI(player).open();
                } else {
                    step.put(playerId, CreationStep.REQUIRES);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.requires"));
                }
            }
            case 42 -> { // Allowed Worlds
                if (isRightClick) {
                    adv.getAllowedWorlds().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.worlds-cleared"));
                    new AdvancementCreateGUI(player).open();
                } else {
                    // Left-click hands world editing to PlayerChatInputListener instead of the
                    // step map. The menu closes, every loaded world is listed by name on its own
                    // line, and the draft is registered in pendingWorldInput.
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("creation.worlds-list-header"));
                    StringBuilder worldList = new StringBuilder();
                    for (World world : Bukkit.getWorlds()) {
                        worldList.append("\n§f- ").append(world.getName());
                    }
                    player.sendMessage(worldList.toString());
                    player.sendMessage(lang.getMessage("creation.worlds-add-remove"));
                    player.sendMessage(lang.getMessage("creation.worlds-finish"));
                    // Registration is deferred by one server tick through the scheduler, so the
                    // pending entry exists only after this click handler, and the inventory close
                    // it triggered, have finished.
                    Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> PlayerChatInputListener.pendingWorldInput.put(playerId, adv), 1L);
                }
            }
            case 43 -> { // Permission
                // Right-click removes the permission at once. The message is fixed English text,
                // not a language key.
                if (isRightClick) {
                    adv.setRequiredPermission(null);
                    player.sendMessage(lang.getPrefix() + "§cPermission requirement removed!");
                    new AdvancementCreateGUI(player).open();
                } else {
                    step.put(playerId, CreationStep.PERMISSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.permission"));
                }
            }
            case 53 -> { // Cancel
                // Cancel discards the draft and step without registering anything.
                creation.remove(playerId);
                step.remove(playerId);
                player.sendMessage(lang.getMessage("messages.cancelled"));
                player.closeInventory();
            }
        }
    }

    /**
     * Builds an ID from the title. It lower-cases the text, drops every character outside a to z,
     * digits and spaces, turns whitespace runs into single underscores and trims underscores at
     * either end, so My First Quest! becomes my_first_quest. Underscores typed in the title and
     * accented letters are dropped with the other symbols. A null or empty title falls back to
     * adv_ plus the current time in milliseconds.
     */
    private static String generateIdFromTitle(String title) {
        if (title == null || title.isEmpty()) return "adv_" + System.currentTimeMillis();
        String id = title.toLowerCase()
                .replaceAll("[^a-z0-9 ]", "")
                .replaceAll("\\s+", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_|_$", "");
        // The second fallback covers titles whose characters were all stripped, such as !!!.
        return id.isEmpty() ? "adv_" + System.currentTimeMillis() : id;
    }

    /**
     * Copies every editable field except the five the constructor already took: ID, title,
     * description, icon and trigger. The reward-command, requirement and world lists are passed as
     * new ArrayList copies, not as the draft's own list objects. A field added to
     * CustomAdvancement must also be copied here to survive save.
     */
    private static void copyProperties(CustomAdvancement source, CustomAdvancement target) {
        target.setIconCustomModelData(source.getIconCustomModelData());
        target.setBlockType(source.getBlockType());
        target.setItemType(source.getItemType());
        target.setCustomModelData(source.getCustomModelData());
        target.setRequiredAmount(source.getRequiredAmount());
        target.setHasReward(source.hasReward());
        target.setRewardCommands(new ArrayList<>(source.getRewardCommands()));
        target.setDisplayX(source.getDisplayX());
        target.setDisplayY(source.getDisplayY());
        target.setFrameType(source.getFrameType());
        target.setShowToast(source.isShowToast());
        target.setAnnounceChat(source.isAnnounceChat());
        target.setShowActionBar(source.isShowActionBar());
        target.setPlaySound(source.isPlaySound());
        target.setSound(source.getSound());
        target.setVolume(source.getVolume());
        target.setPitch(source.getPitch());
        target.setHasMoneyReward(source.hasMoneyReward());
        target.setMoneyAmount(source.getMoneyAmount());
        target.setRequires(new ArrayList<>(source.getRequires()));
        target.setAllowedWorlds(new ArrayList<>(source.getAllowedWorlds()));
        target.setRequiredPermission(source.getRequiredPermission());
        target.setTravelMode(source.getTravelMode());
        // The distance-required field is copied too, although this menu edits travel distance
        // through the required amount.
        target.setDistanceRequired(source.getDistanceRequired());
        target.setDimension(source.getDimension());
        target.setVillagerProfession(source.getVillagerProfession());
        target.setEnchantmentType(source.getEnchantmentType());
        target.setMinimumLevel(source.getMinimumLevel());
        target.setPotionEffectType(source.getPotionEffectType());
        target.setMinimumAmplifier(source.getMinimumAmplifier());
        target.setDeathCause(source.getDeathCause());
        target.setSheepColor(source.getSheepColor());
        target.setBedColor(source.getBedColor());
    }

    /**
     * Drops the draft and any pending step for a player; PlayerChatInputListener.pendingWorldInput
     * is not touched.
     */
    public static void cleanup(UUID playerId) {
        creation.remove(playerId);
        step.remove(playerId);
    }
}
