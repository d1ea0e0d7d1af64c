/*
 * Loads custom advancement definitions from advancements.yml into an insertion-ordered map, groups
 * them by trigger name for event lookups, and turns them into an UltimateAdvancementAPI tab whose
 * root is styled from adv-gui.yml. The expected order is construction, then loadAdvancements, then
 * initUI. Construction copies any missing default files and parses both YAML files. initUI builds
 * the tree from whatever the map holds at that moment and runs only once. Later edits through
 * register, delete or forceSave change the map, the trigger cache and the file, but never the
 * registered tab. Loading and saving share the in-memory advConfig, so a save rewrites the entries
 * the map holds and keeps the other nodes already in that configuration.
 */
package norveto.premiumAdvancements.api;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementFrameType;
import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.trial.TrialLimitChecker;

/**
 * Central manager for the advancement system.
 * 
 * Handles:
 * - Loading advancements from advancements.yml
 * - Building UltimateAdvancementAPI advancement tree
 * - Saving advancements
 * - Providing the player progress manager
 */
public class AdvancementManager {

    /**
     * Supplies the data folder, the logger and the bundled default resources used by every file
     * and log operation here.
     */
    private final Plugin plugin;
    /**
     * API handle obtained for this plugin; initUI uses it to create the single advancement tab.
     */
    private final UltimateAdvancementAPI api;
    /**
     * Built once from the database in the constructor and returned unchanged by
     * getProgressManager.
     */
    private final PlayerProgressManager progressManager;
    /**
     * Stored with the same instance that the progress manager receives.
     */
    private final DatabaseManager database;
    /**
     * Null until initUI runs, so getTab returns null before that.
     */
    private AdvancementTab tab;
    /**
     * Parent of every custom advancement; createApiAdvancement reads this field, so it holds a
     * value only after initUI has assigned it.
     */
    private RootAdvancement root;
    /**
     * Guards initUI against a second run and chooses which restart notice register and delete log.
     */
    private boolean isInitialized = false;

    // Loaded advancements
    private final Map<String, CustomAdvancement> advancements = new LinkedHashMap<>();

    // Configuration files
    private FileConfiguration advConfig;
    /**
     * Same path for every reload, save, backup copy and restore.
     */
    private File advFile;
    /**
     * Read only by initUI for the tab namespace and root display; it is parsed once during
     * construction and not reloaded by loadAdvancements.
     */
    private FileConfiguration guiConfig;
    private File guiFile;
    
    // Save management flag
    private boolean hasUnsavedChanges = false;
    
    // Trigger cache for fast lookups
    private final Map<String, List<CustomAdvancement>> triggerCache = new HashMap<>();
    
    // Constant empty list instead of creating new ArrayList each time
    private static final List<CustomAdvancement> EMPTY_ADV_LIST = List.of();
    
    /**
     * Rebuilds the trigger cache for fast lookups.
     * MUST be called after loading or modifying advancements.
     */
    public void rebuildTriggerCache() {
        // Clearing first drops removed advancements and changed triggers. Each advancement lands
        // in exactly one list, keyed by its trigger string exactly as stored, so lookups are
        // case-sensitive. Each list keeps the map's insertion order.
        triggerCache.clear();
        for (CustomAdvancement adv : advancements.values()) {
            String trigger = adv.getTrigger();
            triggerCache.computeIfAbsent(trigger, k -> new ArrayList<>()).add(adv);
        }
    }
    
    /**
     * Gets all advancements that match a specific trigger type.
     * Uses cache for performance - returns empty list if none found.
     * 
     * @param trigger The trigger type
     * @return List of advancements with that trigger (never null, may be empty)
     */
    public List<CustomAdvancement> getAdvancementsByTrigger(String trigger) {
        // Returns the cache's own list rather than a copy, so callers must not modify it. The
        // shared empty fallback comes from List.of and throws UnsupportedOperationException on any
        // change. Results reflect the last rebuild, not later direct edits of the map.
        List<CustomAdvancement> cached = triggerCache.get(trigger);
        return cached != null ? cached : EMPTY_ADV_LIST;
    }

    /**
     * Creates a new AdvancementManager.
     * 
     * @param plugin The plugin instance
     * @param database The database manager for progress tracking
     */
    public AdvancementManager(Plugin plugin, DatabaseManager database) {
        // Only fields are set and files read here; the advancement map stays empty until
        // loadAdvancements is called.
        this.plugin = plugin;
        this.database = database;
        this.api = UltimateAdvancementAPI.getInstance(plugin);
        this.progressManager = new PlayerProgressManager(database);

        // Runs last, so both YAML files exist and are parsed before any other method can use
        // advConfig or guiConfig.
        setupFiles();
    }

    /**
     * Initializes the UI and builds the advancement tree.
     * Does nothing if the UI is already initialized.
     */
    public void initUI() {
        // isInitialized is set only at the end of a completed run, so after that every further
        // call returns here without touching the tab.
        if (isInitialized) {
            plugin.getLogger().warning("Advancement UI already initialized! Skipping...");
            return;
        }
        
        // 1. Create Tab
        String namespace = guiConfig.getString("tab.namespace", "premium_advancements");
        // The namespace premium_advancements applies when adv-gui.yml has no tab.namespace key.
        tab = api.createAdvancementTab(namespace);

        // 2. Create Root
        Material rootIcon;
        try {
            // The enum lookup needs the exact constant name, such as NETHER_STAR. A misspelt or
            // lowercase value lands in the catch and falls back.
            rootIcon = Material.valueOf(guiConfig.getString("root.icon", "NETHER_STAR"));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid root icon material in adv-gui.yml. Using NETHER_STAR.");
            rootIcon = Material.NETHER_STAR;
        }
        String rootTitle = guiConfig.getString("root.title", "Premium Advancements");
        String rootDesc = guiConfig.getString("root.description", "Custom advancements");
        String rootBackground = guiConfig.getString("root.background",
                "textures/block/gold_block.png");

        // The root uses a TASK frame at position 0,0 with toast and chat announcement both off, so
        // granting it to a joining player stays silent.
        AdvancementDisplay rootDisplay = new AdvancementDisplay(
                rootIcon,
                rootTitle,
                AdvancementFrameType.TASK,
                false,
                false,
                0f,
                0f,
                rootDesc);
        // Must be assigned before the loop below, because createApiAdvancement attaches each child
        // to this field.
        root = new RootAdvancement(tab, "root", rootDisplay, rootBackground);

        // 3. Create Advancements and collect them
        List<BaseAdvancement> apiAdvancements = new ArrayList<>();
        
        for (CustomAdvancement adv : advancements.values()) {
            BaseAdvancement apiAdv = createApiAdvancement(adv);
            // Storing the API object on each CustomAdvancement lets loadAdvancements carry it over
            // to reloaded objects with the same key.
            adv.setApiAdvancement(apiAdv);
            apiAdvancements.add(apiAdv);
        }

        // 4. Register all advancements
        if (apiAdvancements.isEmpty()) {
            // With no custom advancements the tab is still registered, holding only the root.
            tab.registerAdvancements(root, new BaseAdvancement[0]);
        } else {
            BaseAdvancement[] advArray = apiAdvancements.toArray(new BaseAdvancement[0]);
            
            // Dispatch based on array length
            if (advArray.length == 1) {
                // Counts from one to five are passed as separate arguments. For example, three
                // loaded entries reach the three-argument branch.
                tab.registerAdvancements(root, advArray[0]);
            } else if (advArray.length == 2) {
                tab.registerAdvancements(root, advArray[0], advArray[1]);
            } else if (advArray.length == 3) {
                tab.registerAdvancements(root, advArray[0], advArray[1], advArray[2]);
            } else if (advArray.length == 4) {
                tab.registerAdvancements(root, advArray[0], advArray[1], advArray[2], advArray[3]);
            } else if (advArray.length == 5) {
                tab.registerAdvancements(root, advArray[0], advArray[1], advArray[2], advArray[3], advArray[4]);
            } else {
                // For 6+ advancements, use reflection to call the varargs method
                plugin.getLogger().info("Registering " + advArray.length + " advancements using reflection...");
                // For six or more, the method is looked up by the parameter types RootAdvancement
                // and BaseAdvancement[], and the whole array is passed as one argument.
                try {
                    // Call registerAdvancements using reflection
                    AdvancementTab.class
                       .getMethod("registerAdvancements", RootAdvancement.class, BaseAdvancement[].class)
                       .invoke(tab, root, advArray);
                } catch (Exception e) {
                    // If the lookup or the call throws, only the root is registered. The custom
                    // entries still keep the API objects set in step 3, although the tab does not
                    // contain them.
                    plugin.getLogger().severe("Failed to register advancements via reflection: " + e.getMessage());
                    e.printStackTrace();
                    plugin.getLogger().warning("Fallback: Only registering root advancement. Custom advancements won't be visible!");
                    tab.registerAdvancements(root, new BaseAdvancement[0]);
                }
            }
        }

        // 5. Register events
        tab.getEventManager().register(tab, PlayerLoadingCompletedEvent.class, event -> {
            // Runs for each player once the API has finished loading their data. It shows the tab
            // and grants the root only when that player lacks it, so later joins do not grant it
            // again.
            Player player = event.getPlayer();
            tab.showTab(player);
            if (!root.isGranted(player)) {
                root.grant(player);
            }
        });
        
        // Set only after registration and the listener, so an exception earlier in this method
        // leaves the flag false.
        isInitialized = true;
        // Logs the map size, which counts every entry even when the reflective fallback registered
        // none of them.
        plugin.getLogger().info("Registered " + advancements.size() + " custom advancements to the UI");
    }

    /**
     * Creates an API advancement from our custom advancement.
     */
    private BaseAdvancement createApiAdvancement(CustomAdvancement adv) {
        // Coordinates are used exactly as loaded. Every child hangs directly off root regardless
        // of its requires list, so these positions alone lay out the tab.
        float x = adv.getDisplayX();
        float y = adv.getDisplayY();

        AdvancementFrameType frame;
        try {
            // The frame name must match an enum constant exactly, such as GOAL or CHALLENGE. Any
            // other string becomes TASK with a warning.
            frame = AdvancementFrameType.valueOf(adv.getFrameType());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid frame type '" + adv.getFrameType() + "' for advancement '" + adv.getId() + "'. Using TASK.");
            frame = AdvancementFrameType.TASK;
        }

        boolean showToast = adv.isShowToast();
        boolean announceChat = adv.isAnnounceChat();

        // Custom model data is applied only when the advancement has some and the item yields
        // meta. Otherwise the icon stays a plain item of that material.
        ItemStack displayItem = new ItemStack(adv.getIcon());
        if (adv.hasIconCustomModelData()) {
            ItemMeta meta = displayItem.getItemMeta();
            if (meta != null) {
                meta.setCustomModelData(adv.getIconCustomModelData());
                displayItem.setItemMeta(meta);
            }
        }

        AdvancementDisplay display = new AdvancementDisplay(
                displayItem,
                adv.getTitle(),
                frame,
                showToast,
                announceChat,
                x,
                y,
                adv.getDescription());
        
        // Every advancement is a direct child of root
        int max = adv.getRequiredAmount();
        // The required amount becomes the maximum progression; an amount of 10 completes the
        // advancement when progress reaches 10. The id serves as the key inside the tab.
        return new BaseAdvancement(adv.getId(), display, root, max);
    }

    /**
     * Copies a bundled default only when its file is missing (replace is false), so existing user
     * edits survive. Both files are then parsed into memory.
     */
    private void setupFiles() {
        advFile = new File(plugin.getDataFolder(), "advancements.yml");
        if (!advFile.exists())
            plugin.saveResource("advancements.yml", false);
        advConfig = YamlConfiguration.loadConfiguration(advFile);

        guiFile = new File(plugin.getDataFolder(), "adv-gui.yml");
        if (!guiFile.exists())
            plugin.saveResource("adv-gui.yml", false);
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);
    }

    /**
     * Loads all advancements from the configuration file.
     * Validates trial limits to prevent exceeding free version restrictions.
     */
    public void loadAdvancements() {
        // The old map is copied before clearing so that API objects built by initUI can be
        // reattached by key. Reloading does not rebuild the tree, and keys that appear for the
        // first time get no API object here.
        Map<String, CustomAdvancement> previous = new HashMap<>(advancements);
        advancements.clear();
        // Reparsing from disk discards unsaved in-memory YAML changes and picks up manual edits to
        // the file.
        advConfig = YamlConfiguration.loadConfiguration(advFile);

        // With no section, the map stays empty and the cache is rebuilt, so every previously
        // loaded advancement disappears from lookups.
        if (!advConfig.isConfigurationSection("advancements")) {
            plugin.getLogger().warning("No 'advancements' section found in advancements.yml");
            rebuildTriggerCache();
            return;
        }

        // Iterate over actual keys found in file
        ConfigurationSection section = advConfig.getConfigurationSection("advancements");
        if (section == null) return;

        int loadedCount = 0;
        int skippedCount = 0;

        // Keys are visited in file order, which becomes the map's order and therefore the order
        // used by the cache and by initUI.
        for (String key : section.getKeys(false)) {
            String path = "advancements." + key;

            // Check trial limit before loading
            if (!TrialLimitChecker.canLoadAdvancement(loadedCount)) {
                // The check receives the number of entries loaded successfully so far, so entries
                // that failed to parse or were rejected do not use up the allowance.
                skippedCount++;
                plugin.getLogger().warning("⚠ TRIAL LIMIT: Skipping advancement '" + key + "'");
                continue;
            }

            try {
                CustomAdvancement adv = loadSingleAdvancement(key, path);
                if (adv != null) {
                    if (previous.containsKey(key)) {
                        // The carried-over API object is the one registered in the tab, so
                        // progress shown in the menu keeps pointing at the same entry after a
                        // reload.
                        adv.setApiAdvancement(previous.get(key).getApiAdvancement());
                    }
                    advancements.put(key, adv);
                    loadedCount++;
                }
            } catch (Exception e) {
                // A failure in one entry is logged, and the loop continues with the next key.
                plugin.getLogger().severe("Failed to load advancement '" + key + "': " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        if (skippedCount > 0) {
            plugin.getLogger().warning("Skipped " + skippedCount + " advancements (trial limit)");
        }
        
        // Rebuild trigger cache for fast event lookups
        rebuildTriggerCache();
        
        plugin.getLogger().info("Loaded " + loadedCount + " advancements from file");
    }

    /**
     * Returns null when title, description, icon or trigger is absent. Every optional key is
     * applied only when present, so missing keys leave the CustomAdvancement defaults in place. It
     * reads advConfig, which loadAdvancements has just reparsed.
     */
    private CustomAdvancement loadSingleAdvancement(String id, String path) {
        // Validate required fields exist
        String title = advConfig.getString(path + ".title");
        String desc = advConfig.getString(path + ".description");
        String icon = advConfig.getString(path + ".icon");
        String trigger = advConfig.getString(path + ".trigger");

        if (title == null || desc == null || icon == null || trigger == null) {
            plugin.getLogger().warning("Advancement '" + id + "' has missing required fields. Skipping.");
            return null;
        }

        // Validate material
        Material material;
        try {
            // Unlike the optional materials below, an unknown icon name does not drop the entry;
            // it loads with STONE as the icon.
            material = Material.valueOf(icon);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid icon material '" + icon + "' for advancement '" + id + "'. Using STONE.");
            material = Material.STONE;
        }

        CustomAdvancement adv = new CustomAdvancement(id, title, desc, material, trigger);

        // Load icon custom model data
        if (advConfig.contains(path + ".iconCustomModelData")) {
            adv.setIconCustomModelData(advConfig.getInt(path + ".iconCustomModelData", -1));
        }

        // Conditions
        if (advConfig.contains(path + ".dimension"))
            adv.setDimension(advConfig.getString(path + ".dimension"));
        if (advConfig.contains(path + ".block")) {
            try {
                // An invalid block name leaves the block type unset but keeps the advancement. The
                // same holds for the item, input and output materials below.
                adv.setBlockType(Material.valueOf(advConfig.getString(path + ".block")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid block material for advancement '" + id + "'");
            }
        }
        
        // Item type (support both "itemType" and "item" field names)
        String itemType = advConfig.getString(path + ".itemType");
        // itemType wins when both keys exist; item is read only as a fallback.
        if (itemType == null) {
            itemType = advConfig.getString(path + ".item");
        }
        if (itemType != null) {
            try {
                adv.setItemType(Material.valueOf(itemType));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid item material for advancement '" + id + "'");
            }
        }
        
        // Custom model data
        if (advConfig.contains(path + ".customModelData")) {
            adv.setCustomModelData(advConfig.getInt(path + ".customModelData", -1));
        }

        // Trigger-specific fields
        if (advConfig.contains(path + ".inputItem")) {
            try {
                adv.setInputItem(Material.valueOf(advConfig.getString(path + ".inputItem")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid input item material for advancement '" + id + "'");
            }
        }
        if (advConfig.contains(path + ".outputItem")) {
            try {
                adv.setOutputItem(Material.valueOf(advConfig.getString(path + ".outputItem")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid output item material for advancement '" + id + "'");
            }
        }
        if (advConfig.contains(path + ".enchantmentType")) {
            adv.setEnchantmentType(advConfig.getString(path + ".enchantmentType"));
        }
        if (advConfig.contains(path + ".minimumLevel")) {
            adv.setMinimumLevel(advConfig.getInt(path + ".minimumLevel", 1));
        }
        if (advConfig.contains(path + ".dimensionType")) {
            adv.setDimensionType(advConfig.getString(path + ".dimensionType"));
        }
        if (advConfig.contains(path + ".travelMode")) {
            adv.setTravelMode(advConfig.getString(path + ".travelMode", "TOTAL"));
        }
        if (advConfig.contains(path + ".distanceRequired")) {
            adv.setDistanceRequired(advConfig.getDouble(path + ".distanceRequired", 100.0));
        }
        if (advConfig.contains(path + ".villagerProfession")) {
            adv.setVillagerProfession(advConfig.getString(path + ".villagerProfession"));
        }
        
        if (advConfig.contains(path + ".potionEffectType")) {
            adv.setPotionEffectType(advConfig.getString(path + ".potionEffectType"));
        }
        if (advConfig.contains(path + ".minimumAmplifier")) {
            adv.setMinimumAmplifier(advConfig.getInt(path + ".minimumAmplifier", 0));
        }
        if (advConfig.contains(path + ".deathCause")) {
            adv.setDeathCause(advConfig.getString(path + ".deathCause"));
        }
        if (advConfig.contains(path + ".sheepColor")) {
            adv.setSheepColor(advConfig.getString(path + ".sheepColor"));
        }
        if (advConfig.contains(path + ".bedColor")) {
            adv.setBedColor(advConfig.getString(path + ".bedColor"));
        }
        
        // Amount for TRAVEL_DISTANCE
        if (adv.getTrigger().equals("TRAVEL_DISTANCE") && advConfig.contains(path + ".amount")) {
            // For TRAVEL_DISTANCE, both this branch and the generic one read the same key. When
            // amount holds a number, the second assignment stores the same value.
            adv.setRequiredAmount(advConfig.getInt(path + ".amount", 100));
        }

        // Amount (generic)
        if (advConfig.contains(path + ".amount")) {
            adv.setRequiredAmount(advConfig.getInt(path + ".amount", 1));
        }

        // Rewards
        if (advConfig.contains(path + ".hasReward")) {
            adv.setHasReward(advConfig.getBoolean(path + ".hasReward"));
        }
        if (advConfig.contains(path + ".rewards")) {
            adv.setRewardCommands(advConfig.getStringList(path + ".rewards"));
        }

        // Display settings
        String disp = path + ".display";
        if (advConfig.isConfigurationSection(disp)) {
            // These defaults apply only when a display section exists. Without one, every display
            // setting keeps the object's own default.
            adv.setDisplayX((float) advConfig.getDouble(disp + ".x", 1.0));
            adv.setDisplayY((float) advConfig.getDouble(disp + ".y", 1.0));
            adv.setFrameType(advConfig.getString(disp + ".frame", "TASK"));
            adv.setShowToast(advConfig.getBoolean(disp + ".showToast", true));
            adv.setAnnounceChat(advConfig.getBoolean(disp + ".announceChat", false));
            adv.setShowActionBar(advConfig.getBoolean(disp + ".showActionBar", true));
        }

        // Sound settings
        String sound = path + ".sound";
        if (advConfig.isConfigurationSection(sound)) {
            adv.setPlaySound(advConfig.getBoolean(sound + ".enabled", true));
            try {
                // Dots become underscores before the case-sensitive enum lookup, so
                // UI.TOAST.CHALLENGE_COMPLETE resolves to UI_TOAST_CHALLENGE_COMPLETE. A lowercase
                // name still fails and falls back to the default sound.
                adv.setSound(Sound
                        .valueOf(advConfig.getString(sound + ".type", "UI_TOAST_CHALLENGE_COMPLETE").replace(".", "_")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid sound type for advancement '" + id + "'. Using default.");
                adv.setSound(Sound.UI_TOAST_CHALLENGE_COMPLETE);
            }
            adv.setVolume((float) advConfig.getDouble(sound + ".volume", 1.0));
            adv.setPitch((float) advConfig.getDouble(sound + ".pitch", 1.0));
        }

        // Money settings
        String money = path + ".money";
        if (advConfig.isConfigurationSection(money)) {
            // The money reward stays disabled unless the section sets enabled to true.
            adv.setHasMoneyReward(advConfig.getBoolean(money + ".enabled", false));
            adv.setMoneyAmount(advConfig.getDouble(money + ".amount", 0.0));
        }

        // Requirements (advancement dependencies)
        if (advConfig.contains(path + ".requires")) {
            // Kept here as data only; createApiAdvancement still places the entry directly under
            // root.
            adv.setRequires(advConfig.getStringList(path + ".requires"));
        }

        // Conditions
        String cond = path + ".conditions";
        if (advConfig.isConfigurationSection(cond)) {
            if (advConfig.contains(cond + ".worlds")) {
                // Worlds and permission are read only from inside a conditions section, so the
                // same keys placed elsewhere are ignored.
                adv.setAllowedWorlds(advConfig.getStringList(cond + ".worlds"));
            }
            if (advConfig.contains(cond + ".permission")) {
                adv.setRequiredPermission(advConfig.getString(cond + ".permission"));
            }
        }
        
        return adv;
    }

    /**
     * Registers a new custom advancement.
     * 
     * The advancement is saved to advancements.yml but is not added to the
     * already built advancement tree; it appears in the menu after a server restart.
     * 
     * @param adv The advancement to register
     */
    public void register(CustomAdvancement adv) {
        // Trial limit check
        if (!TrialLimitChecker.canCreateAdvancement()) {
            // When the trial check refuses, the map, the cache and the file all stay unchanged.
            plugin.getLogger().warning("Cannot create advancement (limit reached)");
            return;
        }
        
        // An existing entry with the same id is replaced and keeps its original position in the
        // LinkedHashMap.
        advancements.put(adv.getId(), adv);
        
        // Rebuild trigger cache for immediate event detection
        rebuildTriggerCache();
        
        // The flag must be set first, because saveAdvancements returns without writing while it is
        // false.
        hasUnsavedChanges = true;
        saveAdvancements();
        
        // The new object gets no API advancement because the tab is built only once. It is added
        // only when initUI runs again after a restart.
        if (isInitialized) {
            plugin.getLogger().warning("New advancement created but UI is already initialized.");
            plugin.getLogger().warning("A server restart is required to see it in the advancement menu!");
            plugin.getLogger().info("\u001B[33m  → Advancement '" + adv.getTitle() + "' saved to file\u001B[0m");
            plugin.getLogger().info("\u001B[33m  → Restart the server to register it in the game\u001B[0m");
        } else {
            plugin.getLogger().warning("New advancement created but UI is not yet initialized.");
            plugin.getLogger().warning("It will be visible after server restart.");
        }
    }

    /**
     * Deletes a registered advancement.
     * NOTE: Deletion requires a server restart to remove from the UI
     * 
     * @param id The advancement ID to delete
     */
    public void delete(String id) {
        // Removing an unknown id leaves the map unchanged, but the cache is still rebuilt and the
        // file is still saved.
        advancements.remove(id);
        // Needed because saving rewrites only entries still in the map and does not remove other
        // nodes. Without this line, the deleted entry would stay in the file and return on the
        // next load.
        advConfig.set("advancements." + id, null);
        
        // Rebuild trigger cache
        rebuildTriggerCache();
        
        hasUnsavedChanges = true;
        saveAdvancements();
        
        if (isInitialized) {
            plugin.getLogger().warning("Advancement deleted but UI is already initialized.");
            plugin.getLogger().warning("A server restart is required to update the advancement menu!");
        }
    }

    /**
     * Saves all current advancements to advancements.yml.
     * Includes backup and error recovery mechanisms.
     */
    public void saveAdvancements() {
        // Skip save if no unsaved changes (preserves manual edits)
        if (!hasUnsavedChanges) {
            // The flag is set only by register, delete and forceSave. Edits to objects obtained
            // from getAdvancements do not set it, so they reach the file only through forceSave or
            // a later save with the flag set.
            plugin.getLogger().info("No unsaved changes detected, skipping save to preserve manual edits");
            return;
        }

        try {
            // Backup current file before saving
            File backupFile = new File(plugin.getDataFolder(), "advancements.yml.backup");
            if (advFile.exists()) {
                // The backup holds the file as it was before this write and is overwritten on each
                // save.
                Files.copy(advFile.toPath(), backupFile.toPath(), 
                    StandardCopyOption.REPLACE_EXISTING);
            }

            for (CustomAdvancement adv : advancements.values()) {
                String p = "advancements." + adv.getId();
                
                // Skip invalid advancements
                if (adv.getId() == null || adv.getId().isEmpty()) {
                    plugin.getLogger().warning("Skipping advancement with null/empty ID");
                    continue;
                }

                // Clear this advancement's entry; entries skipped at load stay in the file
                advConfig.set(p, null);
                
                // Validate required fields
                if (adv.getTitle() == null || adv.getTitle().equals("Undefined")) {
                    // Title and description are only reported here; they are written unchanged
                    // below.
                    plugin.getLogger().warning("Advancement '" + adv.getId() + "' has no title set, defaulting to 'Undefined'");
                }
                if (adv.getDescription() == null || adv.getDescription().equals("Undefined")) {
                    plugin.getLogger().warning("Advancement '" + adv.getId() + "' has no description set, defaulting to 'Undefined'");
                }
                if (adv.getIcon() == null) {
                    plugin.getLogger().warning("Advancement '" + adv.getId() + "' has no icon, defaulting to STONE");
                    // The icon and trigger defaults are set on the object itself, so they remain
                    // in memory after the save.
                    adv.setIcon(Material.STONE);
                }
                if (adv.getTrigger() == null || adv.getTrigger().isEmpty()) {
                    plugin.getLogger().warning("Advancement '" + adv.getId() + "' has no trigger, defaulting to JOIN");
                    adv.setTrigger("JOIN");
                }
                
                // Each entry's node was cleared just above, so any field the object no longer
                // carries disappears from the file.
                advConfig.set(p + ".title", adv.getTitle());
                advConfig.set(p + ".description", adv.getDescription());
                advConfig.set(p + ".icon", adv.getIcon().name());
                advConfig.set(p + ".trigger", adv.getTrigger());

                // Icon custom model data
                if (adv.hasIconCustomModelData()) {
                    advConfig.set(p + ".iconCustomModelData", adv.getIconCustomModelData());
                }

                // Save trigger-specific fields (only if set)
                if (adv.hasDimensionRestriction())
                    advConfig.set(p + ".dimension", adv.getDimension());
                if (adv.getBlockType() != null)
                    advConfig.set(p + ".block", adv.getBlockType().name());
                if (adv.getItemType() != null)
                    advConfig.set(p + ".itemType", adv.getItemType().name());
                if (adv.hasCustomModelData())
                    advConfig.set(p + ".customModelData", adv.getCustomModelData());
                
                if (adv.getInputItem() != null)
                    advConfig.set(p + ".inputItem", adv.getInputItem().name());
                if (adv.getOutputItem() != null)
                    advConfig.set(p + ".outputItem", adv.getOutputItem().name());
                if (adv.getEnchantmentType() != null)
                    advConfig.set(p + ".enchantmentType", adv.getEnchantmentType());
                // Values of zero or below are omitted and come back as the object's default on the
                // next load. The same holds for distanceRequired and minimumAmplifier, and an
                // amount of 1 is omitted unless the trigger is TRAVEL_DISTANCE.
                if (adv.getMinimumLevel() > 0)
                    advConfig.set(p + ".minimumLevel", adv.getMinimumLevel());
                if (adv.getDimensionType() != null)
                    advConfig.set(p + ".dimensionType", adv.getDimensionType());
                if (adv.getTravelMode() != null)
                    advConfig.set(p + ".travelMode", adv.getTravelMode());
                if (adv.getDistanceRequired() > 0)
                    advConfig.set(p + ".distanceRequired", adv.getDistanceRequired());
                if (adv.getVillagerProfession() != null)
                    advConfig.set(p + ".villagerProfession", adv.getVillagerProfession());
                
                if (adv.getPotionEffectType() != null)
                    advConfig.set(p + ".potionEffectType", adv.getPotionEffectType());
                if (adv.getMinimumAmplifier() > 0)
                    advConfig.set(p + ".minimumAmplifier", adv.getMinimumAmplifier());
                if (adv.hasDeathCauseRestriction())
                    advConfig.set(p + ".deathCause", adv.getDeathCause());
                if (adv.hasSheepColorRestriction())
                    advConfig.set(p + ".sheepColor", adv.getSheepColor());
                if (adv.hasBedColorRestriction())
                    advConfig.set(p + ".bedColor", adv.getBedColor());
                
                // TRAVEL_DISTANCE always stores its amount
                if (adv.getTrigger().equals("TRAVEL_DISTANCE"))
                    advConfig.set(p + ".amount", adv.getRequiredAmount());

                // Save required amount for advancements with progress
                if (adv.getRequiredAmount() > 1)
                    advConfig.set(p + ".amount", adv.getRequiredAmount());

                // hasReward is written even when false, while rewards appear only when the command
                // list is non-empty.
                advConfig.set(p + ".hasReward", adv.hasReward());
                if (!adv.getRewardCommands().isEmpty())
                    advConfig.set(p + ".rewards", adv.getRewardCommands());

                String disp = p + ".display";
                // The display, sound and money blocks are written in full every time, so a saved
                // entry carries these sections even if they were absent when it was loaded.
                advConfig.set(disp + ".x", adv.getDisplayX());
                advConfig.set(disp + ".y", adv.getDisplayY());
                advConfig.set(disp + ".frame", adv.getFrameType());
                advConfig.set(disp + ".showToast", adv.isShowToast());
                advConfig.set(disp + ".announceChat", adv.isAnnounceChat());
                advConfig.set(disp + ".showActionBar", adv.isShowActionBar());

                String snd = p + ".sound";
                advConfig.set(snd + ".enabled", adv.isPlaySound());
                advConfig.set(snd + ".type", adv.getSound().name());
                advConfig.set(snd + ".volume", adv.getVolume());
                advConfig.set(snd + ".pitch", adv.getPitch());

                String money = p + ".money";
                advConfig.set(money + ".enabled", adv.hasMoneyReward());
                advConfig.set(money + ".amount", adv.getMoneyAmount());

                // Requirements (advancement dependencies)
                if (adv.hasRequirements()) {
                    advConfig.set(p + ".requires", adv.getRequires());
                }

                // Conditions (only if set)
                String cond = p + ".conditions";
                // The conditions section is created only when at least one restriction exists,
                // which keeps unrestricted entries free of an empty node.
                if (adv.hasWorldRestriction() || adv.hasPermissionRequirement()) {
                    if (adv.hasWorldRestriction()) {
                        advConfig.set(cond + ".worlds", adv.getAllowedWorlds());
                    }
                    if (adv.hasPermissionRequirement()) {
                        advConfig.set(cond + ".permission", adv.getRequiredPermission());
                    }
                }
            }

            // Writes the whole configuration at once. hasUnsavedChanges is cleared only after this
            // succeeds, so a failed save leaves it set and the next call writes again.
            advConfig.save(advFile);
            hasUnsavedChanges = false;
            plugin.getLogger().info("Saved " + advancements.size() + " advancements to file");
            
        } catch (IOException e) {
            // On an IOException, the backup file is copied back over advancements.yml when it
            // exists. The in-memory map and configuration keep their current contents.
            plugin.getLogger().severe("Failed to save advancements.yml: " + e.getMessage());
            e.printStackTrace();
            
            // Try to restore from backup
            File backupFile = new File(plugin.getDataFolder(), "advancements.yml.backup");
            if (backupFile.exists()) {
                plugin.getLogger().warning("Attempting to restore from backup...");
                try {
                    Files.copy(backupFile.toPath(), advFile.toPath(), 
                        StandardCopyOption.REPLACE_EXISTING);
                    plugin.getLogger().info("Restored from backup successfully");
                } catch (IOException restoreError) {
                    plugin.getLogger().severe("Failed to restore backup: " + restoreError.getMessage());
                }
            }
        }
    }
    
    /**
     * Forces a save of all advancements (bypasses unsaved changes check).
     */
    public void forceSave() {
        // Rebuild cache before saving
        rebuildTriggerCache();
        // The previous flag is kept only to choose the log message. After a successful save the
        // flag ends false either way.
        boolean wasUnsaved = hasUnsavedChanges;
        hasUnsavedChanges = true;
        saveAdvancements();
        if (!wasUnsaved) {
            plugin.getLogger().info("Force save completed");
        }
    }

    /**
     * Gets all registered advancements.
     * 
     * @return Map of advancement ID to CustomAdvancement
     */
    public Map<String, CustomAdvancement> getAdvancements() {
        // Returns the live map, not a copy. Direct changes bypass the trigger cache and the dirty
        // flag, so callers need forceSave afterwards, which also rebuilds the cache.
        return advancements;
    }

    /**
     * Gets a specific advancement by ID.
     * 
     * @param id The advancement ID
     * @return The CustomAdvancement, or null if not found
     */
    public CustomAdvancement getAdvancement(String id) {
        // Looks up by exact map key, which is the YAML key for loaded entries and getId for
        // registered ones.
        return advancements.get(id);
    }

    /**
     * Gets the progress manager.
     * Provides access to player advancement progress data.
     * 
     * @return The PlayerProgressManager instance
     */
    public PlayerProgressManager getProgressManager() {
        // Returns the same instance built in the constructor.
        return progressManager;
    }

    /**
     * Checks whether the advancement UI has been initialized.
     * 
     * @return true if initUI has completed
     */
    public boolean isInitialized() {
        // True only after a full initUI run has finished.
        return isInitialized;
    }

    /**
     * Gets the advancement tab for displaying advancements.
     * 
     * @return The AdvancementTab instance
     */
    public AdvancementTab getTab() {
        // Null until initUI has run.
        return tab;
    }
}
