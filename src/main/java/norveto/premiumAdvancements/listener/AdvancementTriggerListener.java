/*
 * Listens to gameplay events and turns them into progress on configured custom advancements. Each
 * handler asks the AdvancementManager for the advancements registered under a trigger name and
 * filters them by the event's material, entity, custom model data, dimension or other configured
 * restriction. It then hands each match to the shared TriggerService, either as a single step or
 * with an amount. Triggers that span several events keep per-player state in UUID-keyed concurrent
 * maps: container-open inventory snapshots diffed on close, distance accumulators, jump ground
 * state, armor snapshots, the last dimension and death completions deferred to respawn. Checks
 * that must see the world after an event settles are scheduled one or more ticks later.
 */
package norveto.premiumAdvancements.listener;

import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Raid;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Levelled;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BellRingEvent;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.api.PlayerProgressManager;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.trigger.TriggerService;

/**
 * Registered as a Bukkit listener. One instance owns one TriggerService and all the tracking maps
 * below, so every handler method reads and writes the same shared state; clearPlayerCache and
 * clearAdvancementCache are the only places that drop it in bulk.
 */
public class AdvancementTriggerListener implements Listener {

    /**
     * One TriggerService is shared by every handler. Cooldowns, completion checks and whatever
     * clearPlayerCache and clearAdvancementCache clear on the service side all go through this
     * instance.
     */
    private final TriggerService service = new TriggerService();

    // Inventory snapshot per utente al momento dell'apertura di un contenitore.
    // Contiene sia per-Material che per-CustomModelData per distinguere item con lo stesso Material ma CMD diversi.
    private final Map<UUID, Map<Material, Integer>> inventoryBeforeChest = new ConcurrentHashMap<>();
    /**
     * Keys have the form MATERIAL:customModelData, built from the enum name and the integer. For
     * example, two stacks of PAPER with data 1001, of 3 and 5 items, give the key PAPER:1001 the
     * value 8. The map is filled in onInventoryOpen together with inventoryBeforeChest and removed
     * together with it in onInventoryClose.
     */
    private final Map<UUID, Map<String, Integer>> customModelBeforeChest = new ConcurrentHashMap<>();

    // Distanza percorsa per player per advancement
    private final Map<UUID, Map<String, Double>> travelProgress = new ConcurrentHashMap<>();
    /**
     * Reference point for the onPlayerMove distance. It is moved only after a step of at least 0.1
     * blocks, so tiny movements are not lost: they add up against the old point until the gap
     * crosses the threshold.
     */
    private final Map<UUID, Location> lastLocation = new ConcurrentHashMap<>();

    // Jump tracking (player was on ground last move event)
    private final Map<UUID, Boolean> wasOnGround = new ConcurrentHashMap<>();
    /**
     * wasOnGround holds the ground state seen on the previous move event, and this map holds the
     * millisecond time of the last counted jump. Both are used only by onPlayerJump, for the
     * ground-to-air edge and the 200 ms debounce.
     */
    private final Map<UUID, Long> lastJumpTime = new ConcurrentHashMap<>();

    // Track glide/swim/climb distance per player per advancement
    private final Map<UUID, Map<String, Double>> glideProgress = new ConcurrentHashMap<>();
    /**
     * Same shape as travelProgress: advancement id mapped to the distance accumulated in this
     * session as a double. It is seeded from the stored integer progress the first time an
     * advancement is stepped.
     */
    private final Map<UUID, Map<String, Double>> swimProgress = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, Double>> climbProgress = new ConcurrentHashMap<>();

    // Armor equip tracking: snapshot degli slot armatura prima del cambio.
    private final Map<UUID, ItemStack[]> previousArmorContents = new ConcurrentHashMap<>();
    /**
     * Set by onPreArmorEquipInteract at LOWEST priority and consumed by onArmorEquipInteract at
     * MONITOR in the same event dispatch. As a result, only right-clicks that began with an armor
     * material in hand schedule an armor diff.
     */
    private final Map<UUID, Boolean> pendingArmorInteract = new ConcurrentHashMap<>();

    // Dimension tracking
    private final Map<UUID, String> lastDimension = new ConcurrentHashMap<>();

    // ── DeathCause tracking ───────────────────────────────────────────────────────
    // Advancement DEATH in attesa di completamento, completati al respawn.
    private final Map<UUID, List<String>> pendingDeathCompletions = new ConcurrentHashMap<>();

    // Blocchi considerati raccolto per il trigger HARVEST
    public static final Set<Material> CROP_BLOCKS = Set.of(
            Material.WHEAT,
            Material.CARROTS,
            Material.POTATOES,
            Material.BEETROOTS,
            Material.NETHER_WART,
            Material.COCOA,
            Material.SWEET_BERRY_BUSH,
            Material.PITCHER_CROP,
            Material.TORCHFLOWER_CROP,
            Material.PUMPKIN,
            Material.MELON,
            Material.SUGAR_CANE,
            Material.CACTUS,
            Material.BAMBOO,
            Material.BAMBOO_SAPLING,
            Material.KELP,
            Material.KELP_PLANT,
            Material.SEA_PICKLE,
            Material.CHORUS_PLANT,
            Material.CHORUS_FLOWER,
            Material.PITCHER_PLANT,
            Material.TORCHFLOWER,
            Material.CAVE_VINES,
            Material.CAVE_VINES_PLANT,
            Material.GLOW_LICHEN,
            Material.TWISTING_VINES,
            Material.TWISTING_VINES_PLANT,
            Material.WEEPING_VINES,
            Material.WEEPING_VINES_PLANT,
            Material.VINE
    );

    // Piante di CROP_BLOCKS la cui età è un timer di crescita, non la maturazione
    private static final Set<Material> GROWTH_TIMER_BLOCKS = Set.of(Material.SUGAR_CANE, Material.CACTUS, Material.KELP,
            Material.BAMBOO, Material.CAVE_VINES, Material.TWISTING_VINES, Material.WEEPING_VINES);

    // ── Bevande — usate in onConsumeItem per discriminare le bevande ──────────
    private static final Set<Material> DRINKABLE_ITEMS = Set.of(
        Material.POTION,
        Material.SPLASH_POTION,
        Material.LINGERING_POTION,
        Material.MILK_BUCKET,
        Material.HONEY_BOTTLE,
        Material.OMINOUS_BOTTLE
    );

    /** Accesso diretto al TriggerService. */
    public TriggerService getService() {
        // Returns the instance the handlers themselves use, so a caller works on the same cooldown
        // and completion state rather than on a copy.
        return service;
    }

    // ── Player Join ───────────────────────────────────────────────────────────

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // All work happens 10 ticks after the join, inside the scheduled task. loadPlayer runs
        // first so that the JOIN trigger and the inventory backfill that follow both operate on
        // this player's loaded progress.
        Player player = event.getPlayer();
        Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
            PremiumAdvancements.getInstance().getAdvancementManager()
                    .getProgressManager().loadPlayer(player);
            service.trigger(player, "JOIN");
            // check items already in inventory
            checkPlayerInventoryForItems(player);
        }, 10L);
    }

    // ── Death tracking (deathCause) ───────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent event) {
        // Runs at MONITOR after any cancellation is settled. It only collects matching DEATH
        // advancement ids; nothing is granted here, and onRespawn completes them. A second death
        // before respawning replaces the stored list instead of adding to it.
        Player player = event.getEntity();
        // getLastDamageCause can be null. The FALL and LAVA branches guard against it explicitly,
        // and the MOB branch's instanceof test is simply false for null.
        EntityDamageEvent lastDamage = player.getLastDamageCause();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        // Tutti DEATH → collect per pendingDeathCompletions (completati al respawn)
        List<String> deathAdvIds = new ArrayList<>();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("DEATH")) {
            String cause = adv.getDeathCause();
            if (cause == null || cause.isEmpty()) {
                // Nessun deathCause: qualsiasi morte completa
                deathAdvIds.add(adv.getId());
                continue;
            }
            // The configured cause is upper-cased first, so "fall", "Fall" and "FALL" all pick the
            // same branch. LAVA also accepts fire, fire tick and hot floor damage. PVP looks only
            // at getKiller and ignores the last damage event. MOB needs the last damage to be
            // entity damage from a non-player damager. Any unrecognised cause string never
            // matches.
            boolean match = switch (cause.toUpperCase()) {
                case "FALL" -> lastDamage != null
                        && lastDamage.getCause() == EntityDamageEvent.DamageCause.FALL;
                case "LAVA" -> lastDamage != null && (
                        lastDamage.getCause() == EntityDamageEvent.DamageCause.LAVA
                     || lastDamage.getCause() == EntityDamageEvent.DamageCause.FIRE
                     || lastDamage.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK
                     || lastDamage.getCause() == EntityDamageEvent.DamageCause.HOT_FLOOR
                );
                case "PVP" -> player.getKiller() != null;
                case "MOB" -> lastDamage instanceof EntityDamageByEntityEvent byEntity
                        && !(byEntity.getDamager() instanceof Player);
                default -> false;
            };
            if (match) deathAdvIds.add(adv.getId());
        }
        if (!deathAdvIds.isEmpty()) {
            // The list is stored only when at least one advancement matched, so a death with no
            // matches leaves no entry and onRespawn returns early on null.
            pendingDeathCompletions.put(player.getUniqueId(), deathAdvIds);
        }
    }

    // ── Death completion al respawn ──
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // remove both reads and clears the pending list, so the advancements from one death are
        // completed at most once, even if more respawn events follow.
        List<String> advIds = pendingDeathCompletions.remove(player.getUniqueId());
        if (advIds == null || advIds.isEmpty()) return;
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        // Completamento rimandato di 1 tick
        Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
            for (String advId : advIds) {
                CustomAdvancement deathAdv = manager.getAdvancement(advId);
                // The advancement may no longer be registered by the time the task runs; such ids
                // return null and are skipped silently.
                if (deathAdv != null) {
                    service.handleAdvancement(player, deathAdv, manager.getProgressManager());
                }
            }
        }, 1L);
    }

    // ── Block Break ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Material-based trigger: cooldown 2 s per (player, advancement, posizione).
        Material broken = event.getBlock().getType();
        Player player = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        // An advancement with no configured block type counts any broken block. Otherwise the
        // broken block's material must equal it exactly.
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("BREAK_BLOCK")) {
            if (adv.getBlockType() != null && adv.getBlockType() != broken) continue;
            // checkCooldown receives the player, the advancement id, the block location and a 2000
            // ms window. A false result skips only this advancement, while the others in the loop
            // are still checked.
            if (!service.checkCooldown(player, adv.getId(), loc, 2000L)) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── Block Place ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Material placed = event.getBlock().getType();
        Player player = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        // Same filtering as onBlockBreak: a null block type accepts any placed block, and
        // checkCooldown with 2000 ms limits repeated counting at one spot.
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("PLACE_BLOCK")) {
            if (adv.getBlockType() != null && adv.getBlockType() != placed) continue;
            if (!service.checkCooldown(player, adv.getId(), loc, 2000L)) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── Kill ──────────────────────────────────────────────────────────────────

    @EventHandler
    public void onKill(EntityDeathEvent event) {
        // Runs at default priority and only for deaths with a player killer. A null itemType
        // accepts any victim. Otherwise entityMatchesItem compares the entity type name, e.g.
        // ZOMBIE, with the configured item, accepting ZOMBIE or ZOMBIE_SPAWN_EGG.
        if (event.getEntity().getKiller() != null) {
            String killedName = event.getEntity().getType().name();
            service.triggerWithFilter(event.getEntity().getKiller(), "KILL", (p, adv) ->
                    adv.getItemType() == null || entityMatchesItem(killedName, adv.getItemType()));
        }
    }

    // ── Obtain Item ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player) {
            // The whole picked-up stack counts at once through checkItemObtained: picking up 16
            // arrows passes 16 as the increment, not 1.
            ItemStack picked = event.getItem().getItemStack();
            // pass stack.getAmount() as increment so progression accounts for actual quantity
            checkItemObtained(player, picked, picked.getAmount());
            // Con un contenitore aperto entra nello snapshot, così il delta alla chiusura non lo conta di nuovo.
            Map<Material, Integer> snap = inventoryBeforeChest.get(player.getUniqueId());
            // Example with a chest open: the snapshot holds 10 ARROW, and picking up 16 makes it
            // 26. If 4 more are taken from the chest, the inventory ends at 30 on close, so the
            // delta is 4. Without this merge, the delta would be 20 and the 16 arrows would be
            // counted twice.
            if (snap != null) {
                snap.merge(picked.getType(), picked.getAmount(), Integer::sum);
                ItemMeta meta = picked.getItemMeta();
                // The custom-model-data snapshot is kept in step with the material snapshot under
                // the same MATERIAL:data key, because onInventoryClose diffs whichever of the two
                // an advancement needs.
                if (meta != null && meta.hasCustomModelData()) customModelBeforeChest.get(player.getUniqueId())
                        .merge(picked.getType().name() + ":" + meta.getCustomModelData(), picked.getAmount(), Integer::sum);
            }
        }
    }

    // ── ENCHANT_ITEM ──────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnchantItem(EnchantItemEvent event) {
        // Checks isCancelled itself instead of using ignoreCancelled. A null itemType accepts any
        // enchanted item; otherwise the item's material must match exactly. Each matching
        // advancement advances once per enchanting action.
        if (event.isCancelled()) return;
        Player player = event.getEnchanter();
        ItemStack item = event.getItem();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("ENCHANT_ITEM")) {
            if (adv.getItemType() != null && adv.getItemType() != item.getType()) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // onEnchant — trigger ENCHANT
    // Fires when a player enchants an item in an enchanting table.
    // getEnchantmentType() is matched case-insensitively against the enchantment key of event.getEnchantsToAdd().
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnchant(EnchantItemEvent event) {
        // Receives the same EnchantItemEvent as onEnchantItem, so one enchanting action can
        // advance both ENCHANT_ITEM and ENCHANT advancements.
        if (event.isCancelled()) return;
        Player player = event.getEnchanter();
        Map<Enchantment, Integer> enchants = event.getEnchantsToAdd();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("ENCHANT")) {
            boolean matched = false;
            for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                // The enchantment's NamespacedKey path without its namespace, e.g. "sharpness".
                // This is the form a configured enchantment type must use, in any letter case.
                String enchKey = entry.getKey().getKey().getKey();
                int level = entry.getValue();
                boolean typeOk   = adv.getEnchantmentType() == null
                                || enchKey.equalsIgnoreCase(adv.getEnchantmentType());
                // A minimum level of 0 or below disables the level check. With a minimum of 3,
                // Sharpness II fails and Sharpness III or higher passes.
                boolean levelOk  = adv.getMinimumLevel() <= 0 || level >= adv.getMinimumLevel();
                // One qualifying enchantment is enough, and the loop breaks on it. The advancement
                // is therefore handled once per event, even when several enchantments being added
                // qualify.
                if (typeOk && levelOk) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                service.handleAdvancement(player, adv, manager.getProgressManager());
            }
        }
    }

    // ── ENTER_DIMENSION ───────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnterDimension(PlayerPortalEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // The dimension is read 10 ticks after the portal event, so the player's world reflects
        // where the portal took them rather than where they stood when the event fired.
        Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(),
                () -> {
                    // This is the World.Environment enum name (NORMAL, NETHER, THE_END or CUSTOM).
                    // A configured dimension is compared with it case-insensitively.
                    String currentDim = player.getWorld().getEnvironment().name();
                    String lastDim = lastDimension.get(uuid);

                    // lastDimension is empty for a newly tracked player, so the first portal
                    // always counts. Going back through a portal counts again because the recorded
                    // dimension changed in between: overworld to NETHER counts, then NETHER to
                    // NORMAL counts.
                    if (lastDim != null && lastDim.equals(currentDim)) return;  // stessa dimensione
                    lastDimension.put(uuid, currentDim);

                    AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                    for (CustomAdvancement adv : manager.getAdvancementsByTrigger("ENTER_DIMENSION")) {
                        if (adv.getDimension() != null
                                && !adv.getDimension().equalsIgnoreCase(currentDim)) continue;
                        service.handleAdvancement(player, adv, manager.getProgressManager());
                    }
                },
                10L);
    }

    // ── Player Move: TRAVEL_DISTANCE ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Moves with no destination or across worlds are dropped. This handler has no
        // ignoreCancelled, so cancelled moves also reach the distance counting below.
        if (to == null || from.getWorld() != to.getWorld()) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        Location last = lastLocation.get(uuid);
        // On the first move, or the first move after a world change, lastLocation is only
        // re-anchored. The jump between worlds is therefore never added to any distance.
        if (last == null || last.getWorld() != to.getWorld()) {
            lastLocation.put(uuid, to); // first move o world cambiato: inizializza e salta
            return;
        }

        // Three-dimensional straight-line distance in blocks from the stored anchor, so vertical
        // movement and flying count as well.
        double moveDist = last.distance(to); // qualsiasi player, anche volando

        // Example: anchor at x=0 and a move to x=0.05 gives 0.05, so the method returns and the
        // anchor stays put. A later move to x=0.1 measures 0.1 from the same anchor and counts in
        // full.
        if (moveDist < 0.1) return;          // noise filter

        lastLocation.put(uuid, to);

        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();

        // ── TRAVEL_DISTANCE ──────────────────────────────────────────────────────
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("TRAVEL_DISTANCE")) {
            // Skip already granted
            if (adv.getApiAdvancement() != null && adv.getApiAdvancement().isGranted(player)) continue;

            // Check travel mode
            String travelMode = adv.getTravelMode() != null ? adv.getTravelMode() : "TOTAL";
            // Modes are compared exactly and case-sensitively, and any unknown value falls to the
            // TOTAL branch. BOAT only requires the vehicle's type name to contain "BOAT", so
            // variants such as CHEST_BOAT are included.
            boolean shouldTrack = switch (travelMode) {
                case "WALKING" -> player.isOnGround() && !player.isInsideVehicle();
                case "BOAT" -> player.isInsideVehicle() && player.getVehicle() != null
                        && player.getVehicle().getType().name().contains("BOAT");
                default -> true; // TOTAL
            };
            if (!shouldTrack) continue;

            // Accumulate distance, from the stored progress when this session has none yet
            travelProgress.putIfAbsent(uuid, new ConcurrentHashMap<>());
            // On the first step of a session, the accumulator is seeded from the stored integer
            // progress. For example, stored 37 plus a 0.6-block step gives 37.6, and later steps
            // add to that double.
            Map<String, Double> progress = travelProgress.get(uuid);
            double current = progress.getOrDefault(adv.getId(),
                    (double) manager.getProgressManager().getProgress(player, adv.getId())) + moveDist;
            progress.put(adv.getId(), current);

            // Grant when enough distance (the whole amount, however long the last step) and reset to 0
            int required = adv.getRequiredAmount();
            // Example: required 1000, accumulator 999.7 and a step of 0.5 give 1000.2. The
            // required 1000 is passed to handleAdvancementWithAmount and the accumulator restarts
            // at 0.0, so the extra 0.2 is not carried over.
            if (current >= required) {
                service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), required);
                progress.put(adv.getId(), 0.0);
            } else {
                // aggiorna progressione in memoria e UAAPI
                PlayerProgressManager pm = manager.getProgressManager();
                // Only whole blocks reach stored progress, because the cast truncates: 37.6
                // becomes 37 and stays 37 until the accumulator passes 38.
                int intCurrent = (int) current;
                int entryProg = pm.getProgress(player, adv.getId());
                // The stored counter is raised one step at a time by the difference, e.g. from 37
                // to 39 means two increments. The API progression is raised from its own current
                // value, since it may not equal the stored counter, and never past intCurrent.
                if (intCurrent > entryProg) {
                    int delta = intCurrent - entryProg;
                    for (int i = 0; i < delta; i++) pm.incrementProgressInMemory(player, adv.getId());
                    if (adv.getApiAdvancement() != null) {
                        int apiProg = adv.getApiAdvancement().getProgression(player);
                        for (int p = apiProg; p < intCurrent && p < required; p++) {
                            adv.getApiAdvancement().incrementProgression(player);
                        }
                    }
                    // Shown at 1 and at each multiple of 10, and only when both the global
                    // action-bar switch and the advancement's own flag are on. A step that jumps
                    // over a multiple, e.g. from 9 to 11, shows nothing.
                    if (intCurrent % 10 == 0 || intCurrent == 1) {
                        boolean enabled = PremiumAdvancements.getInstance().isActionBarEnabled();
                        boolean show    = adv.isShowActionBar();
                        if (enabled && show)
                            player.sendActionBar(PremiumAdvancements.getInstance().getLanguageManager().getMessage(
                                    "progression.actionbar",
                                    "{title}", adv.getTitle(),
                                    "{current}", String.valueOf(intCurrent),
                                    "{required}", String.valueOf(required)));
                    }
                }
            }
        }

        // ── GLIDE ────────────────────────────────────────────────────────────────
        if (player.isGliding()) {
            // Uses the same moveDist as TRAVEL_DISTANCE, so a single step while gliding can count
            // toward a TRAVEL_DISTANCE advancement and a GLIDE advancement at once.
            for (CustomAdvancement adv : manager.getAdvancementsByTrigger("GLIDE")) {
                if (adv.getApiAdvancement() != null) {
                    // If the player's advancement data is not loaded yet, isGranted throws
                    // UserNotLoadedException. The catch lets the glide distance be accumulated
                    // anyway instead of aborting the whole move handler.
                    try { if (adv.getApiAdvancement().isGranted(player)) continue; }
                    catch (UserNotLoadedException notLoaded) { /* utente non caricato: prosegue */ }
                }
                glideProgress.putIfAbsent(uuid, new ConcurrentHashMap<>());
                Map<String, Double> prog = glideProgress.get(uuid);
                double current = prog.getOrDefault(adv.getId(),
                        (double) manager.getProgressManager().getProgress(player, adv.getId())) + moveDist;
                prog.put(adv.getId(), current);

                int required = adv.getRequiredAmount();
                if (current >= required) {
                    service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), required);
                    prog.put(adv.getId(), 0.0);
                } else {
                    // aggiorna progressione in memoria e UAAPI
                    PlayerProgressManager pm = manager.getProgressManager();
                    int intCurrent = (int) current;
                    int entryProg = pm.getProgress(player, adv.getId());
                    if (intCurrent > entryProg) {
                        // Same catch-up as in TRAVEL_DISTANCE, written as a loop from entryProg to
                        // intCurrent: entryProg 12 and intCurrent 15 give three in-memory
                        // increments.
                        for (int p = entryProg; p < intCurrent; p++) pm.incrementProgressInMemory(player, adv.getId());
                        if (adv.getApiAdvancement() != null) {
                            int apiProg = adv.getApiAdvancement().getProgression(player);
                            for (int p = apiProg; p < intCurrent && p < required; p++) {
                                adv.getApiAdvancement().incrementProgression(player);
                            }
                        }
                        if (intCurrent % 10 == 0 || intCurrent == 1) {
                            boolean enabled = PremiumAdvancements.getInstance().isActionBarEnabled();
                            boolean show    = adv.isShowActionBar();
                            if (enabled && show)
                                player.sendActionBar(PremiumAdvancements.getInstance().getLanguageManager().getMessage(
                                        "progression.actionbar",
                                        "{title}", adv.getTitle(),
                                        "{current}", String.valueOf(intCurrent),
                                        "{required}", String.valueOf(required)));
                        }
                    }
                }
            }
        }

        // ── SWIM ─────────────────────────────────────────────────────────────────
        if (player.isSwimming()) {
            // Same accumulate, grant-and-reset, or catch-up cycle as GLIDE, kept in swimProgress,
            // with progress counted only while isSwimming is true.
            for (CustomAdvancement adv : manager.getAdvancementsByTrigger("SWIM")) {
                if (adv.getApiAdvancement() != null && adv.getApiAdvancement().isGranted(player)) continue;
                swimProgress.putIfAbsent(uuid, new ConcurrentHashMap<>());
                Map<String, Double> prog = swimProgress.get(uuid);
                double current = prog.getOrDefault(adv.getId(),
                        (double) manager.getProgressManager().getProgress(player, adv.getId())) + moveDist;
                prog.put(adv.getId(), current);

                int required = adv.getRequiredAmount();
                if (current >= required) {
                    service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), required);
                    prog.put(adv.getId(), 0.0);
                } else {
                    // aggiorna progressione in memoria e UAAPI
                    PlayerProgressManager pm = manager.getProgressManager();
                    int intCurrent = (int) current;
                    int entryProg = pm.getProgress(player, adv.getId());
                    if (intCurrent > entryProg) {
                        for (int p = entryProg; p < intCurrent; p++) pm.incrementProgressInMemory(player, adv.getId());
                        if (adv.getApiAdvancement() != null) {
                            int apiProg = adv.getApiAdvancement().getProgression(player);
                            for (int p = apiProg; p < intCurrent && p < required; p++) {
                                adv.getApiAdvancement().incrementProgression(player);
                            }
                        }
                        if (intCurrent % 10 == 0 || intCurrent == 1) {
                            boolean enabled = PremiumAdvancements.getInstance().isActionBarEnabled();
                            boolean show    = adv.isShowActionBar();
                            if (enabled && show)
                                player.sendActionBar(PremiumAdvancements.getInstance().getLanguageManager().getMessage(
                                        "progression.actionbar",
                                        "{title}", adv.getTitle(),
                                        "{current}", String.valueOf(intCurrent),
                                        "{required}", String.valueOf(required)));
                        }
                    }
                }
            }
        }

        // ── CLIMB ────────────────────────────────────────────────────────────────
        if (player.isClimbing()) {
            // Same cycle again, kept in climbProgress while isClimbing is true. The distance is
            // the full 3D step, so sideways movement while climbing also counts.
            for (CustomAdvancement adv : manager.getAdvancementsByTrigger("CLIMB")) {
                if (adv.getApiAdvancement() != null && adv.getApiAdvancement().isGranted(player)) continue;
                climbProgress.putIfAbsent(uuid, new ConcurrentHashMap<>());
                Map<String, Double> prog = climbProgress.get(uuid);
                double current = prog.getOrDefault(adv.getId(),
                        (double) manager.getProgressManager().getProgress(player, adv.getId())) + moveDist;
                prog.put(adv.getId(), current);

                int required = adv.getRequiredAmount();
                if (current >= required) {
                    service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), required);
                    prog.put(adv.getId(), 0.0);
                } else {
                    // aggiorna progressione in memoria e UAAPI
                    PlayerProgressManager pm = manager.getProgressManager();
                    int intCurrent = (int) current;
                    int entryProg = pm.getProgress(player, adv.getId());
                    if (intCurrent > entryProg) {
                        for (int p = entryProg; p < intCurrent; p++) pm.incrementProgressInMemory(player, adv.getId());
                        if (adv.getApiAdvancement() != null) {
                            int apiProg = adv.getApiAdvancement().getProgression(player);
                            for (int p = apiProg; p < intCurrent && p < required; p++) {
                                adv.getApiAdvancement().incrementProgression(player);
                            }
                        }
                        if (intCurrent % 10 == 0 || intCurrent == 1) {
                            boolean enabled = PremiumAdvancements.getInstance().isActionBarEnabled();
                            boolean show    = adv.isShowActionBar();
                            if (enabled && show)
                                player.sendActionBar(PremiumAdvancements.getInstance().getLanguageManager().getMessage(
                                        "progression.actionbar",
                                        "{title}", adv.getTitle(),
                                        "{current}", String.valueOf(intCurrent),
                                        "{required}", String.valueOf(required)));
                        }
                    }
                }
            }
        }
    }

    // Trigger solo quando si estrae un item non vuoto dallo slot di output (2) del GRINDSTONE.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onGrindstoneUse(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Only grindstone views pass, and only a click on raw slot 2 while it holds a non-air
        // item. There is no item filter, so every GRINDSTONE_USE advancement gets one step per
        // such click.
        if (event.getInventory().getType() != InventoryType.GRINDSTONE) return;
        if (event.getRawSlot() != 2) return;
        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType() == Material.AIR) return;
        AdvancementManager grindMgr = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : grindMgr.getAdvancementsByTrigger("GRINDSTONE_USE")) {
            service.handleAdvancement(player, adv, grindMgr.getProgressManager());
        }
    }

    // Trigger solo quando si estrae un item non vuoto dallo slot di output (2) dell'ANVIL.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onAnvilUse(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Same structure as onGrindstoneUse for anvil views: raw slot 2 with a non-air item gives
        // each ANVIL_USE advancement one step.
        if (event.getInventory().getType() != InventoryType.ANVIL) return;
        if (event.getRawSlot() != 2) return;
        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType() == Material.AIR) return;
        AdvancementManager anvilMgr = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : anvilMgr.getAdvancementsByTrigger("ANVIL_USE")) {
            service.handleAdvancement(player, adv, anvilMgr.getProgressManager());
        }
    }

    // Incremento pari alla quantità di item estratti dalla fornace.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onSmeltItem(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        Material smelted = event.getItemType();
        // The number of items taken out in this extraction, so shift-taking 64 iron ingots adds 64
        // in one call rather than 64 separate steps.
        int amount = event.getItemAmount();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("SMELT_ITEM")) {
            if (adv.getItemType() != null && adv.getItemType() != smelted) continue;
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), amount);
        }
    }

    // Material+amount trigger sul risultato del crafting (getCurrentItem()); lo shift-click crafta tante volte
    // quanto permette l'ingrediente più scarso della griglia.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCraftItem(CraftItemEvent event) {
        if (event.isCancelled()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack result = event.getCurrentItem();
        if (result == null || result.getType() == Material.AIR) return;
        // A plain click counts the result amount once. A shift-click multiplies it by the smallest
        // non-empty stack in the grid: a recipe giving 4 planks with a single stack of 10 logs
        // counts 40. orElse(1) covers a grid with no non-air stacks.
        int crafted = result.getAmount() * (!event.isShiftClick() ? 1 : Arrays.stream(
                event.getInventory().getMatrix()).filter(i -> i != null && i.getType() != Material.AIR)
                .mapToInt(ItemStack::getAmount).min().orElse(1));
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("CRAFT_ITEM")) {
            // A null itemType counts every crafted result. Otherwise the result's material must
            // equal it exactly.
            if (adv.getItemType() != null && adv.getItemType() != result.getType()) continue;
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), crafted);
        }
    }

    // ── FISH ─────────────────────────────────────────────────────────────────────
    // Solo PlayerFishEvent.State.CAUGHT_FISH
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerFish(PlayerFishEvent event) {
        if (event.isCancelled()) return;
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;   // filtra fish caught
        Player player = event.getPlayer();
        // getCaught() può non essere un Item: in quel caso nessun Material e quantità 1
        ItemStack fishStack = event.getCaught() instanceof Item caughtItem
            ? caughtItem.getItemStack() : null;
        Material fishedMaterial = fishStack != null ? fishStack.getType() : null;
        int fishedAmount = fishStack != null ? fishStack.getAmount() : 1;
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("FISH")) {
            if (adv.getItemType() != null && fishedMaterial != adv.getItemType()) continue;
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), fishedAmount);
        }
    }

    // ── EntityBreedEvent — trigger BREED ─────────────────────────────────────────
    // getItemType() matches the entity name or its spawn egg (e.g. COW_SPAWN_EGG → entity COW).
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityBreed(EntityBreedEvent event) {
        if (event.isCancelled()) return;
        // A null or non-player breeder fails the pattern match, so only player-caused breeding
        // counts.
        if (!(event.getBreeder() instanceof Player player)) return;
        // The type name of the entity passed by the event, e.g. COW. entityMatchesItem then
        // accepts an itemType of COW or COW_SPAWN_EGG.
        String bredEntityName = event.getEntity().getType().name();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("BREED")) {
            if (adv.getItemType() != null && !entityMatchesItem(bredEntityName, adv.getItemType())) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── EntityTameEvent — trigger TAME ───────────────────────────────────────────
    // same getItemType() entity-vs-item matching as onEntityBreed
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityTame(EntityTameEvent event) {
        if (event.isCancelled()) return;
        // getOwner is an AnimalTamer; only a Player owner counts.
        if (!(event.getOwner() instanceof Player player)) return;
        String tamedEntityName = event.getEntity().getType().name();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("TAME")) {
            if (adv.getItemType() != null && !entityMatchesItem(tamedEntityName, adv.getItemType())) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── HARVEST via BlockBreakEvent ──────────────────────────────────────────────
    @EventHandler(priority = EventPriority.MONITOR)
    public void onHarvestBlock(BlockBreakEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        Material block = event.getBlock().getType();
        // Only materials in CROP_BLOCKS are considered. Every break is also seen by onBlockBreak,
        // so harvesting a crop can advance both BREAK_BLOCK and HARVEST advancements.
        if (!CROP_BLOCKS.contains(block)) return;
        // Per crop "Ageable": conta solo a età massima (harvest pieno); le piante a timer di crescita contano sempre.
        if (event.getBlock().getBlockData() instanceof Ageable ageable && !GROWTH_TIMER_BLOCKS.contains(block)) {
            if (ageable.getAge() < ageable.getMaximumAge()) return; // non ancora maturo
        }
        Location loc = event.getBlock().getLocation();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("HARVEST")) {
            if (adv.getBlockType() != null && adv.getBlockType() != block) continue;
            // Same 2000 ms checkCooldown by player, advancement and location as onBlockBreak, so a
            // replanted spot broken again quickly does not count a second time.
            if (!service.checkCooldown(player, adv.getId(), loc, 2000L)) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── CONSUME (bevande) ────────────────────────────────────────────────────────
    @EventHandler(priority = EventPriority.MONITOR)
    public void onConsumeItem(PlayerItemConsumeEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        Material type  = item.getType();
        // Consumables outside DRINKABLE_ITEMS never reach CONSUME advancements; solid food is left
        // to onEatItem on the same event.
        if (!DRINKABLE_ITEMS.contains(type)) return;  // whitelist esplicita

        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("CONSUME")) {
            if (adv.getItemType() != null && adv.getItemType() != type) continue;
            // With custom model data configured, the consumed item must have meta carrying exactly
            // that value. Without it, any meta or none is accepted.
            if (adv.hasCustomModelData()) {
                ItemMeta meta = item.getItemMeta();
                if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.getCustomModelData())
                    continue; // NOSONAR java:S135
            }
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── EAT (cibo solido) ────────────────────────────────────────────────────────
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEatItem(PlayerItemConsumeEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        Material type  = item.getType();
        // isEdible drops non-food consumables. Drink materials are excluded even when isEdible
        // accepts them, so a consumed item advances either EAT or CONSUME, never both.
        if (!type.isEdible() || DRINKABLE_ITEMS.contains(type)) return; // skip bevande (già gestite da onConsumeItem)

        AdvancementManager eatManager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : eatManager.getAdvancementsByTrigger("EAT")) {
            if (adv.getItemType() != null && adv.getItemType() != type) continue;
            if (adv.hasCustomModelData()) {
                ItemMeta eatMeta = item.getItemMeta();
                if (eatMeta == null || !eatMeta.hasCustomModelData() || eatMeta.getCustomModelData() != adv.getCustomModelData())
                    continue; // NOSONAR java:S135
            }
            service.handleAdvancement(player, adv, eatManager.getProgressManager());
        }
    }

    // ── POTION_EFFECT ───────────────────────────────────────────────────────────
    // Ignora rimozioni/clear; filtro opzionale per tipo di effetto e amplificatore minimo.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Added and changed effects count, while removals and clears return here. A potion that
        // refreshes an effect the player already has can therefore count again.
        if (event.getAction() == EntityPotionEffectEvent.Action.REMOVED
            || event.getAction() == EntityPotionEffectEvent.Action.CLEARED) return;

        PotionEffect effect = event.getNewEffect();
        if (effect == null) return;

        // The effect type's key path, e.g. "speed". A configured effect type is compared with it
        // case-insensitively.
        String typeKey = effect.getType().getKey().getKey();
        int amplifier  = effect.getAmplifier();
        AdvancementManager mgr = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : mgr.getAdvancementsByTrigger("POTION_EFFECT")) {
            if (adv.hasPotionEffectRestriction() && !typeKey.equalsIgnoreCase(adv.getPotionEffectType())) continue;
            // The amplifier is zero-based: Speed II has amplifier 1. A minimum of 1 therefore
            // needs level II or higher, and a minimum of 0 or below disables the check.
            if (adv.getMinimumAmplifier() > 0 && amplifier < adv.getMinimumAmplifier()) continue;
            service.handleAdvancement(player, adv, mgr.getProgressManager());
        }
    }

    // ── TRADE ───────────────────────────────────────────────────────────────────
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVillagerTrade(PlayerTradeEvent event) {
        Player player = event.getPlayer();
        // Solo villager, non wandering trader (evita profession check su entità non-Villager)
        if (!(event.getVillager() instanceof Villager villager)) return;
        // The profession's enum name, e.g. FARMER. Unlike most string filters in this class it is
        // compared with equals, so letter case must match.
        String profName = villager.getProfession().name();

        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("TRADE")) {
            if (adv.hasVillagerProfession() && !adv.getVillagerProfession().equals(profName)) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── OPEN — registra snapshot inventario player al momento dell'apertura ──
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // Crafting tables, anvils and other workstation views get no snapshot. On their close,
        // onInventoryClose finds no before entry and counts nothing.
        InventoryType type = event.getInventory().getType();
        // Only track container inventories where items can be obtained
        if (type != InventoryType.CHEST
                && type != InventoryType.FURNACE
                && type != InventoryType.BLAST_FURNACE
                && type != InventoryType.SMOKER
                && type != InventoryType.HOPPER
                && type != InventoryType.DROPPER
                && type != InventoryType.DISPENSER
                && type != InventoryType.SHULKER_BOX
                && type != InventoryType.BARREL
                && type != InventoryType.ENDER_CHEST) return;

        UUID uuid = player.getUniqueId();
        Map<Material, Integer> snap = new HashMap<>();
        Map<String, Integer> cmdSnap = new HashMap<>();
        // Counts the whole player inventory as returned by getContents, per material and per
        // MATERIAL:data key. For example, stacks of 32 and 10 torches give TORCH the value 42.
        for (ItemStack is : player.getInventory().getContents()) {
            if (is != null && is.getType() != Material.AIR) {
                Material mat = is.getType();
                int amt = is.getAmount();
                snap.merge(mat, amt, Integer::sum);
                // traccia anche quantità per ogni combinazione Material:CustomModelData
                ItemMeta m = is.getItemMeta();
                if (m != null && m.hasCustomModelData()) {
                    cmdSnap.merge(mat.name() + ":" + m.getCustomModelData(), amt, Integer::sum);
                }
            }
        }
        // Opening another tracked container before the previous close task has run replaces both
        // snapshots with fresh ones.
        inventoryBeforeChest.put(uuid, snap);
        customModelBeforeChest.put(uuid, cmdSnap);
    }

    // Usa DELTA dello snapshot inventario per ogni item OBTAIN_ITEM
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();

        Map<Material, Integer> before = inventoryBeforeChest.get(uuid);
        Map<String, Integer> cmdBefore = customModelBeforeChest.get(uuid);
        // Without a before snapshot nothing can be diffed. Only the material map is checked here,
        // because the two maps are always written together in onInventoryOpen.
        if (before == null) return;  // senza entry "before" non possiamo calcolare il delta

        // Rimandiamo al tick successivo, a chiusura completata.
        Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
            // Calcola l'inventario post-chiusura
            Map<Material, Integer> after = new HashMap<>();
            Map<String, Integer> cmdAfter = new HashMap<>();
            for (ItemStack is : player.getInventory().getContents()) {
                if (is != null && is.getType() != Material.AIR) {
                    Material mat = is.getType();
                    int amt = is.getAmount();
                    after.merge(mat, amt, Integer::sum);
                    // traccia anche quantità per Material:CustomModelData
                    ItemMeta m = is.getItemMeta();
                    if (m != null && m.hasCustomModelData()) {
                        cmdAfter.merge(mat.name() + ":" + m.getCustomModelData(), amt, Integer::sum);
                    }
                }
            }

            // Per ogni advancement OBTAIN_ITEM calcola il delta
            for (CustomAdvancement adv : PremiumAdvancements.getInstance().getAdvancementManager().getAdvancementsByTrigger("OBTAIN_ITEM")) {
                // Unlike checkItemObtained, where a null itemType matches anything, the diff needs
                // a target material, so advancements without one are skipped.
                if (adv.getItemType() == null) continue;  // salta se itemType mancante
                Material targetMat = adv.getItemType();
                int delta;
                if (adv.hasCustomModelData()) {
                    // confronta per Material:CustomModelData invece che per Material genericamente
                    String cmdKey = targetMat.name() + ":" + adv.getCustomModelData();
                    int afterCmd  = cmdAfter.getOrDefault(cmdKey, 0);
                    int beforeCmd = cmdBefore.getOrDefault(cmdKey, 0);
                    // Only stacks carrying this exact data value are compared: before 2 and after
                    // 5 under PAPER:1001 give a delta of 3, whatever plain PAPER was moved.
                    delta = afterCmd - beforeCmd;
                } else {
                    int afterAmt  = after.getOrDefault(targetMat, 0);
                    int beforeAmt = before.getOrDefault(targetMat, 0);
                    // Example: before 5 DIAMOND and after 12 give a delta of 7, which becomes the
                    // progress increment.
                    delta = afterAmt - beforeAmt;
                }

                // Putting items into the container gives a zero or negative delta, so storing
                // things never lowers progress; it is simply skipped.
                if (delta <= 0) continue;  // nessun item ottenuto: skip

                // Costruisci un ItemStack campione da passare a checkItemObtained
                ItemStack sample = new ItemStack(targetMat, delta);
                if (adv.hasCustomModelData()) {
                    ItemMeta meta = sample.getItemMeta();
                    if (meta != null) {
                        meta.setCustomModelData(adv.getCustomModelData());
                        sample.setItemMeta(meta);
                    }
                }
                // passa il delta come incremento progressione
                checkItemObtained(player, sample, delta);
            }

            // Snapshots are dropped only after the diff inside the task. Until then, onItemPickup
            // can still add pickups to them.
            inventoryBeforeChest.remove(uuid);
            customModelBeforeChest.remove(uuid);
        }, 1L);
    }

    // Verifica items già nell'inventario allo JOIN ed esegue il backfill della progressione.
    private void checkPlayerInventoryForItems(Player player) {
        // Backfill on join: each unfinished OBTAIN_ITEM advancement gets credit for matching items
        // already carried, up to its required amount.
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        // 1. Costruisci mappe conteggio inventario correnti
        Map<Material, Integer> materialCount = new ConcurrentHashMap<>();
        Map<String, Integer>   cmdCount      = new ConcurrentHashMap<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null || item.getType() == Material.AIR) continue;
            Material mat = item.getType();
            int amt = item.getAmount();
            materialCount.merge(mat, amt, Integer::sum);
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasCustomModelData()) {
                cmdCount.merge(mat.name() + ":" + meta.getCustomModelData(), amt, Integer::sum);
            }
        }

        // 2. Per ogni OBTAIN_ITEM advancement: incrementa la progressione, completa una volta soddisfatto.
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("OBTAIN_ITEM")) {
            // Advancements without an UltimateAdvancementAPI counterpart are skipped, because
            // progression is mirrored there below. Those that TriggerService reports as already
            // completed are skipped as well.
            if (adv.getApiAdvancement() == null) continue;
            if (service.isAlreadyCompleted(player.getUniqueId(), adv.getId())) continue; // già completato

            Material targetMat = adv.getItemType();
            if (targetMat == null) continue;

            int totalQty;
            if (adv.hasCustomModelData()) {
                String key = targetMat.name() + ":" + adv.getCustomModelData();
                totalQty = cmdCount.getOrDefault(key, 0);
            } else {
                totalQty = materialCount.getOrDefault(targetMat, 0);
            }

            if (totalQty <= 0) continue;

            int requiredAmount = adv.getRequiredAmount();
            // Credit is capped at the requirement: 64 items held with a requirement of 10 give an
            // increment of 10.
            int initialIncrement = Math.min(totalQty, requiredAmount);

            PlayerProgressManager progressMgr = manager.getProgressManager();
            int currentProgress = progressMgr.getProgress(player, adv.getId());

            // Example of completion: progress 7, requirement 10, holding 5 reaches 12 ≥ 10. The
            // loop steps from 7 to 10 in three increments, then forceComplete grants the
            // advancement and the stored counter is reset.
            if (currentProgress < requiredAmount && (currentProgress + initialIncrement) >= requiredAmount) {
                // L'incremento iniziale raggiunge o supera il requisito -> completa
                for (int i = currentProgress; i < requiredAmount; i++) {
                    progressMgr.incrementProgressInMemory(player, adv.getId());
                    // The API progression is raised only while it is below the requirement, so it
                    // stays capped even if it was already ahead of the stored counter.
                    if (adv.getApiAdvancement().getProgression(player) < requiredAmount) {
                        adv.getApiAdvancement().incrementProgression(player);
                    }
                }
                service.forceComplete(player, adv);
                // After the forced completion, the stored counter for this advancement goes back
                // to 0.
                progressMgr.resetProgress(player, adv.getId());
            } else if (currentProgress < requiredAmount) {
                // Progressione parziale (es. 5/10) -> incrementa memoria e API di initialIncrement
                for (int i = 0; i < initialIncrement && (currentProgress + i) < requiredAmount; i++) {
                    progressMgr.incrementProgressInMemory(player, adv.getId());
                    if (adv.getApiAdvancement().getProgression(player) < requiredAmount) {
                        adv.getApiAdvancement().incrementProgression(player);
                    }
                }
            }
        }
    }

    /**
     * Controlla se un item appena ottenuto fa match con advancement OBTAIN_ITEM.
     * Viene chiamato da onItemPickup e dal delta dello snapshot in InventoryCloseEvent.
     * {@code amount} è l'incremento di progressione passato al servizio.
     */
    private void checkItemObtained(Player player, ItemStack item, int amount) {
        // A null or air stack is ignored before any advancement is examined.
        if (item == null || item.getType() == Material.AIR) return;
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("OBTAIN_ITEM")) {
            // A null itemType accepts every material. Otherwise the stack's material must match
            // exactly before the data check below.
            if (adv.getItemType() != null && adv.getItemType() != item.getType()) continue;
            if (adv.hasCustomModelData()) {
                ItemMeta meta = item.getItemMeta();
                if (meta == null || !meta.hasCustomModelData()
                        || meta.getCustomModelData() != adv.getCustomModelData()) continue;
            }
            // The caller's amount is passed as the increment: the stack size for a pickup, or the
            // delta for a container close.
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), amount);
        }
    }

    // ── DAMAGE_DEALT / DAMAGE_TAKEN ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageDealt(EntityDamageByEntityEvent event) {
        // Only direct hits count, where the damager entity is the player. For arrows and other
        // projectiles the damager is the projectile itself.
        if (!(event.getDamager() instanceof Player player)) return;
        // Final damage is rounded up to a whole number: 4.2 counts as 5 and 0.3 as 1, while a
        // final damage of exactly 0 adds 0.
        int damage = (int) Math.ceil(event.getFinalDamage());
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("DAMAGE_DEALT")) {
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), damage);
        }
    }

    /**
     * Receives every damage event subtype, including entity-on-entity hits. A hit between two
     * players therefore counts for the victim's DAMAGE_TAKEN and the attacker's DAMAGE_DEALT, with
     * the same rounded-up amount.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageTaken(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        int damage = (int) Math.ceil(event.getFinalDamage());
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("DAMAGE_TAKEN")) {
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), damage);
        }
    }

    // ── JUMP ──────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJump(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Ignora se il giocatore vola, plana o nuota
        if (player.isFlying() || player.isGliding() || player.isSwimming()) return;

        Location to   = event.getTo();
        if (to == null) return;
        Location from = event.getFrom();
        if (from.getWorld() != to.getWorld()) return;

        UUID uuid = player.getUniqueId();
        boolean nowOnGround = player.isOnGround();
        Boolean prevOnGround = wasOnGround.get(uuid);
        // The ground state is stored before the checks below, so it stays current even when a jump
        // is debounced or ignored.
        wasOnGround.put(uuid, nowOnGround);

        if (prevOnGround == null) return; // first move after join

        // Sollevamento player (salto): su terra → in aria
        if (prevOnGround && !nowOnGround) {
            long now  = System.currentTimeMillis();
            Long last = lastJumpTime.get(uuid);
            // Example: the last counted jump was at 1000 ms. A lift-off at 1150 ms is ignored and
            // lastJumpTime stays 1000, while one at 1250 ms counts and stores 1250.
            if (last != null && now - last < 200L) return; // debounce 200ms
            lastJumpTime.put(uuid, now);
            service.trigger(player, "JUMP");
        }
    }

    // ── DROP_ITEM ─────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        ItemStack dropped = event.getItemDrop().getItemStack();
        Material type = dropped.getType();
        // The size of the dropped stack is the increment: dropping one item adds 1, and dropping a
        // whole stack of 64 adds 64.
        int amount = dropped.getAmount();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("DROP_ITEM")) {
            if (adv.getItemType() != null && adv.getItemType() != type) continue;
            if (adv.hasCustomModelData()) {
                ItemMeta meta = dropped.getItemMeta();
                if (meta == null || !meta.hasCustomModelData()
                        || meta.getCustomModelData() != adv.getCustomModelData()) continue;
            }
            service.handleAdvancementWithAmount(player, adv, manager.getProgressManager(), amount);
        }
    }

    // ── SHEAR ─────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShearEntity(PlayerShearEntityEvent event) {
        Player player = event.getPlayer();
        String entityName = event.getEntity().getType().name();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("SHEAR")) {
            if (adv.getItemType() != null && !entityMatchesItem(entityName, adv.getItemType())) continue;
            // The colour restriction applies only when the sheared entity is a Sheep. Any other
            // shearable entity that passes the itemType check still counts, even with a colour
            // configured.
            if (adv.hasSheepColorRestriction() && event.getEntity() instanceof Sheep sheep) {
                // The dye colour's enum name, e.g. WHITE or LIGHT_BLUE, compared
                // case-insensitively with the configured colour.
                if (!sheep.getColor().name().equalsIgnoreCase(adv.getSheepColor())) continue;
            }
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── MILK ──────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMilkCow(PlayerInteractEntityEvent event) {
        if (event.isCancelled()) return;
        String name = event.getRightClicked().getType().name();
        // Only the COW and MOOSHROOM entity type names lead to a MILK check.
        if (!name.equals("COW") && !name.equals("MOOSHROOM")) return;

        // item nella mano usata per l'interazione
        Player player = event.getPlayer();
        // The stack in the hand that made the interaction, so an empty bucket in the off hand
        // counts when the off hand interacted.
        ItemStack held = player.getInventory().getItem(event.getHand());
        if (held == null || held.getType() != Material.BUCKET) return;

        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("MILK")) {
            // itemType can name COW, MOOSHROOM or either spawn egg, matched through
            // entityMatchesItem.
            if (adv.getItemType() != null && !entityMatchesItem(name, adv.getItemType())) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── COMPOSTER ─────────────────────────────────────────────────────────────

    // Due segnali, controllati un tick dopo: livello del composter aumentato
    // oppure item consumato dalla mano. Credito solo se almeno uno dei due è vero.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onComposterUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.COMPOSTER) return;
        if (!(block.getBlockData() instanceof Levelled levelled)) return;

        // Capture pre-state
        int preLevel = levelled.getLevel();
        Player player = event.getPlayer();
        ItemStack preItem = event.getItem();
        int preHandAmount = (preItem == null || preItem.getType() == Material.AIR) ? 0 : preItem.getAmount();
        // The location is cloned so the deferred task does not depend on the original Location
        // object.
        final Location loc = block.getLocation().clone();
        final EquipmentSlot hand = event.getHand();

        Bukkit.getScheduler().runTask(PremiumAdvancements.getInstance(), () -> {
            Block b = loc.getBlock();
            // If the composter was broken or replaced before the next tick, nothing counts.
            if (b.getType() != Material.COMPOSTER) return;

            // Signal 1: detect level rise
            boolean levelRose = false;
            int postLevel = 0;
            if (b.getBlockData() instanceof Levelled postLevelled) {
                postLevel = postLevelled.getLevel();
                // Example: a full composter at level 8 that is emptied drops to 0, and with an
                // empty hand neither signal is true, so collecting bone meal gives no credit.
                levelRose = postLevel > preLevel;
            }

            // Signal 2: detect item consumed from hand (also when level unchanged)
            boolean handConsumed = false;
            if (preHandAmount > 0) {
                ItemStack postItem = player.getInventory().getItem(hand);
                int postAmount = (postItem == null) ? 0 : postItem.getAmount();
                // Example: an item whose composting chance fails leaves the level at 3, but the
                // hand goes from 10 to 9, so the use is still credited.
                handConsumed = postAmount < preHandAmount;
            }

            if (!levelRose && !handConsumed) return; // No delta → no credit

            AdvancementManager mgr = PremiumAdvancements.getInstance().getAdvancementManager();
            for (CustomAdvancement adv : mgr.getAdvancementsByTrigger("COMPOSTER_USE")) {
                service.handleAdvancement(player, adv, mgr.getProgressManager());
            }
        });
    }

    // ── SNIFF ─────────────────────────────────────────────────────────────────

    public static final Set<Material> SUSPICIOUS_BLOCKS = Set.of(
        Material.SUSPICIOUS_SAND,
        Material.SUSPICIOUS_GRAVEL
    );

    // Richiede il pennello in mano principale; cooldown 2 s per (player, advancement, posizione).
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSniff(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        Material type = block.getType();
        if (!SUSPICIOUS_BLOCKS.contains(type)) return;
        Player player = event.getPlayer();
        // Only the main hand is checked, so a brush held in the off hand does not count.
        if (player.getInventory().getItemInMainHand().getType() != Material.BRUSH) return;
        Location loc = block.getLocation();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("SNIFF")) {
            if (adv.getBlockType() != null && adv.getBlockType() != type) continue;
            // Same 2000 ms checkCooldown by player, advancement and block location as
            // onBlockBreak, so repeated brushing of one block within the window counts once.
            if (!service.checkCooldown(player, adv.getId(), loc, 2000L)) continue;
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── RIPTIDE ───────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRiptide(PlayerRiptideEvent event) {
        Player player = event.getPlayer();
        // No filtering: each riptide launch is one RIPTIDE trigger.
        service.trigger(player, "RIPTIDE");
    }

    // ── ARMOR_EQUIP ───────────────────────────────────────────────────────────

    // Rilevamento equip via confronto degli slot armatura un tick dopo il click in inventario.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onArmorEquipInventory(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Every inventory click by a player schedules a check, whatever the slot or inventory
        // type. The slot diff in scheduleArmorCheck decides whether anything was actually
        // equipped.
        scheduleArmorCheck(player);
    }

    // Materiali armatura (incluso ELYTRA)
    private static final Set<Material> ARMOR_MATERIALS = Arrays.stream(Material.values())
            .filter(m -> m.name().endsWith("_HELMET")
                      || m.name().endsWith("_CHESTPLATE")
                      || m.name().endsWith("_LEGGINGS")
                      || m.name().endsWith("_BOOTS")
                      || m.name().equals("ELYTRA"))
            .collect(Collectors.toSet());

    // Step 1: click destro con item armatura -> pending flag (LOWEST — fires PRIMA di MONITOR)
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPreArmorEquipInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack inHand = event.getItem();
        if (inHand == null || !ARMOR_MATERIALS.contains(inHand.getType())) return;
        // The flag records that the click began with armor in hand, before later handlers can
        // change the event. onArmorEquipInteract reads it at MONITOR.
        pendingArmorInteract.put(event.getPlayer().getUniqueId(), true);
    }

    // Step 2: se pending, controlla gli armor slots un tick dopo; anche se cancellato, come arriva il click in aria.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onArmorEquipInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // remove both reads and clears the flag. A right-click that did not start with armor in
        // hand never schedules a check.
        if (pendingArmorInteract.remove(uuid) == null) return; // non-pending → skip
        scheduleArmorCheck(player);
    }

    /**
     * Takes a copy of the armor slots now, then compares each slot one tick later. A slot counts
     * when it holds a non-air item that does not equal what it held before; for example, replacing
     * an iron helmet with a diamond helmet counts.
     */
    private void scheduleArmorCheck(Player player) {
        UUID uuid = player.getUniqueId();
        // Two checks scheduled in the same tick share this entry. The first task to run takes the
        // latest snapshot, and the second finds null and returns.
        previousArmorContents.put(uuid, player.getInventory().getArmorContents().clone());
        // 1 tick deferral: lascia che lo swap dell'inventario si completi PRIMA di leggere.
        Bukkit.getScheduler().runTask(PremiumAdvancements.getInstance(), () -> {
            ItemStack[] prev = previousArmorContents.remove(uuid);
            if (prev == null) return;
            ItemStack[] now  = player.getInventory().getArmorContents();
            AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
            for (int i = 0; i < now.length; i++) {
                ItemStack before = prev[i];
                ItemStack after  = now[i];
                if (after == null || after.getType() == Material.AIR) continue;
                // Slots that are unchanged under ItemStack.equals are skipped, while a previously
                // empty or air slot always counts as a change.
                if (before != null && !before.getType().isAir() && before.equals(after)) continue;
                // Each changed slot goes through the loop separately, so one action that changes
                // several slots can advance an advancement once per slot.
                for (CustomAdvancement adv : manager.getAdvancementsByTrigger("ARMOR_EQUIP")) {
                    Material req = adv.getItemType();
                    if (req != null && req != after.getType()) continue;
                    if (adv.hasCustomModelData()) {
                        ItemMeta meta = after.getItemMeta();
                        if (meta == null || !meta.hasCustomModelData()
                                || meta.getCustomModelData() != adv.getCustomModelData()) continue;
                    }
                    service.handleAdvancement(player, adv, manager.getProgressManager());
                }
            }
        });
    }

    // ── FILL_BUCKET / EMPTY_BUCKET ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player player = event.getPlayer();
        ItemStack refilled = event.getItemStack();   // nullable
        // A null resulting stack leaves filledType null. Then only advancements without itemType
        // match, and the custom-model-data check below is skipped.
        Material filledType = refilled != null ? refilled.getType() : null;
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("FILL_BUCKET")) {
            if (adv.getItemType() != null && adv.getItemType() != filledType) continue;
            // controlla CustomModelData quando richiesto da config
            if (adv.hasCustomModelData() && refilled != null) {
                ItemMeta meta = refilled.getItemMeta();
                if (meta == null || !meta.hasCustomModelData()
                        || meta.getCustomModelData() != adv.getCustomModelData()) continue;
            }
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    /**
     * The bucket material decides the type match, while custom model data is read from
     * getItemStack, the resulting stack.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        // getItemStack() è il risultato; il tipo di secchio svuotato viene da getBucket().
        Material emptiedType = event.getBucket();
        ItemStack emptiedStack = event.getItemStack();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("EMPTY_BUCKET")) {
            if (adv.getItemType() != null && adv.getItemType() != emptiedType) continue;
            // With no resulting stack, the configured data value is not checked at all and the
            // type match alone decides.
            if (adv.hasCustomModelData() && emptiedStack != null) {
                ItemMeta meta = emptiedStack.getItemMeta();
                if (meta == null || !meta.hasCustomModelData()
                        || meta.getCustomModelData() != adv.getCustomModelData()) continue;
            }
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── WORLD CHANGE — world restriction re-check ────────────────────────────

    // Quando un player cambia mondo, controlla se nell'inventario c'è una quantità di OBTAIN_ITEM
    // per advancement con worldRestriction che includono il nuovo mondo, ed esegue un backfill.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // The world name is read on the event thread and passed in, so the asynchronous task does
        // not read the player's world itself.
        String newWorldName = player.getWorld().getName();
        // Pre-filtro asincrono; la lettura dell'inventario e il backfill tornano sul thread principale via runTask.
        Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () ->
            checkInventoryForWorldRestrictedAdvancements(player, newWorldName)
        );
    }

    /**
     * Backfill per advancement OBTAIN_ITEM con {@code worldRestriction} che includono il nuovo mondo.
     */
    private void checkInventoryForWorldRestrictedAdvancements(Player player, String newWorldName) {
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        // Pre-filter: itera solo gli advancement che richiedono un backfill.
        List<CustomAdvancement> candidates = new ArrayList<>();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("OBTAIN_ITEM")) {
            // Only advancements that have a world restriction and list the new world are
            // candidates. The name is checked with contains, an exact, case-sensitive match.
            if (!adv.hasWorldRestriction()) continue;
            // Controlla se il nuovo mondo è incluso nella whitelist di worldRestriction
            if (!adv.getAllowedWorlds().contains(newWorldName)) continue;
            // Skip se itemType mancante o già completato
            if (adv.getItemType() == null) continue;
            if (service.isAlreadyCompleted(player.getUniqueId(), adv.getId())) continue;
            candidates.add(adv);
        }
        // Without candidates, no main-thread task is scheduled at all.
        if (candidates.isEmpty()) return;

        // Both count maps are filled and read inside the same main-thread task, with the inventory
        // read there rather than on the asynchronous thread.
        HashMap<Material, Integer> countMap = new HashMap<>();
        HashMap<String, Integer> cmdCountMap = new HashMap<>();
        // lettura dell'inventario sul thread principale
        Bukkit.getScheduler().runTask(PremiumAdvancements.getInstance(), () -> {
            for (ItemStack item : player.getInventory().getContents()) {
                if (item == null || item.getType() == Material.AIR) continue;
                Material mat = item.getType();
                int amt = item.getAmount();
                countMap.merge(mat, amt, Integer::sum);
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.hasCustomModelData()) {
                    cmdCountMap.merge(mat.name() + ":" + meta.getCustomModelData(), amt, Integer::sum);
                }
            }
            // Backfill — usa le mappe conteggi materiali calcolate sopra
            for (CustomAdvancement adv : candidates) {
                // The remaining steps are the same backfill as in checkPlayerInventoryForItems:
                // capped credit, then either completion with a reset or a partial increment.
                if (adv.getApiAdvancement() == null) continue;

                Material   targetMat = adv.getItemType();
                int totalQty;
                if (adv.hasCustomModelData()) {
                    String key = targetMat.name() + ":" + adv.getCustomModelData();
                    totalQty = cmdCountMap.getOrDefault(key, 0);
                } else {
                    totalQty = countMap.getOrDefault(targetMat, 0);
                }
                if (totalQty <= 0) continue;

                int requiredAmount = adv.getRequiredAmount();
                int initialIncrement = Math.min(totalQty, requiredAmount);

                PlayerProgressManager progressMgr = manager.getProgressManager();
                int currentProgress = progressMgr.getProgress(player, adv.getId());

                // Example: progress 8, requirement 10, holding 4 reaches 12 ≥ 10. Two increments
                // bring it to 10, forceComplete grants the advancement and the counter returns to
                // 0.
                if (currentProgress < requiredAmount && (currentProgress + initialIncrement) >= requiredAmount) {
                    for (int i = currentProgress; i < requiredAmount; i++) {
                        progressMgr.incrementProgressInMemory(player, adv.getId());
                        if (adv.getApiAdvancement().getProgression(player) < requiredAmount) {
                            adv.getApiAdvancement().incrementProgression(player);
                        }
                    }
                    service.forceComplete(player, adv);
                    progressMgr.resetProgress(player, adv.getId());
                } else if (currentProgress < requiredAmount) {
                    for (int i = 0; i < initialIncrement && (currentProgress + i) < requiredAmount; i++) {
                        progressMgr.incrementProgressInMemory(player, adv.getId());
                        if (adv.getApiAdvancement().getProgression(player) < requiredAmount) {
                            adv.getApiAdvancement().incrementProgression(player);
                        }
                    }
                }
            }
        });
    }

    // ── RAID WIN: trigger per raid completati con successo ────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRaidWin(RaidFinishEvent event) {
        Raid raid = event.getRaid();
        // Only victories count. Every player currently in the raid's world then gets RAID_WIN,
        // however far they are from the raid.
        if (raid.getStatus() != Raid.RaidStatus.VICTORY) return;
        // Tutti i player nel mondo del raid
        World raidWorld = raid.getLocation().getWorld();
        if (raidWorld == null) return;
        for (Player player : raidWorld.getPlayers()) {
            service.trigger(player, "RAID_WIN");
        }
    }

    // ── TARGET BLOCK HIT: colpisce il bersaglio ───────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTargetBlockHit(ProjectileHitEvent event) {
        // Hits on entities have no hit block and return here, as do hits on any block other than
        // TARGET.
        if (event.getHitBlock() == null) return;  // solo colpi su blocchi
        if (event.getHitBlock().getType() != Material.TARGET) return;
        // Projectiles shot by dispensers or mobs fail the pattern match.
        if (!(event.getEntity().getShooter() instanceof Player player)) return;
        service.trigger(player, "TARGET_BLOCK");
    }

    // ── BELL RING: suona la campana ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBellRing(BellRingEvent event) {
        // A bell rung without a player, which leaves the entity null or some other entity, fails
        // the pattern match.
        if (!(event.getEntity() instanceof Player player)) return;
        service.trigger(player, "BELL_RING");
    }

    // ── CROSSBOW SHOT: spara con la balestra ──────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCrossbowShot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Bows and a missing weapon stack are rejected, so only crossbow shots count.
        if (event.getBow() == null || event.getBow().getType() != Material.CROSSBOW) return;
        service.trigger(player, "CROSSBOW_SHOT");
    }

    // ── FIREWORK: razzi lanciati da un player ─────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFireworkLaunch(ProjectileLaunchEvent event) {
        // Any Firework projectile with a player shooter counts, whether launched by hand or from a
        // crossbow. A crossbow-fired rocket can therefore also trigger CROSSBOW_SHOT.
        if (!(event.getEntity().getShooter() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Firework)) return;
        service.trigger(player, "FIREWORK");
    }

    // ── SLEEP: dormi in letto ─────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerSleep(PlayerBedEnterEvent event) {
        // Only a successful bed entry counts. Refusals such as it not being night, or monsters
        // nearby, return here.
        if (event.getBedEnterResult() != PlayerBedEnterEvent.BedEnterResult.OK) return;
        Player player = event.getPlayer();
        AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        for (CustomAdvancement adv : manager.getAdvancementsByTrigger("SLEEP")) {
            if (adv.hasBedColorRestriction()) {
                // The colour is the bed block's material name without "_BED": RED_BED gives RED
                // and LIGHT_BLUE_BED gives LIGHT_BLUE. It is compared case-insensitively with the
                // configured colour.
                String bedColor = event.getBed().getType().name().replace("_BED", "");
                if (!bedColor.equalsIgnoreCase(adv.getBedColor())) continue; // NOSONAR java:S135
            }
            service.handleAdvancement(player, adv, manager.getProgressManager());
        }
    }

    // ── Utility privata ───────────────────────────────────────────────────────

    /**
     * Ritorna true se il nome entità corrisponde al nome item (es. "COW" == "COW")
     * o al nome spawn egg (es. "COW" == "COW_SPAWN_EGG").
     */
    private static boolean entityMatchesItem(String entityName, Material item) {
        String itemName = item.name();
        // Exact, case-sensitive comparison of enum names with no other mapping, so an entity only
        // matches its egg when the egg is named exactly ENTITY_SPAWN_EGG.
        return entityName.equals(itemName) || itemName.equals(entityName + "_SPAWN_EGG");
    }

    /**
     * Rimuove lo stato del player dal listener e dal servizio.
     */
    public void clearPlayerCache(UUID uuid) {
        // Covers every UUID-keyed map this listener declares. A new per-player map added to the
        // class must also be removed here, or its entries outlive the player's session.
        service.clearPlayerCache(uuid);        // delega a TriggerService
        inventoryBeforeChest.remove(uuid);
        customModelBeforeChest.remove(uuid);
        travelProgress.remove(uuid);
        lastLocation.remove(uuid);
        lastDimension.remove(uuid);
        pendingDeathCompletions.remove(uuid);
        wasOnGround.remove(uuid);
        lastJumpTime.remove(uuid);
        previousArmorContents.remove(uuid);
        pendingArmorInteract.remove(uuid);
        glideProgress.remove(uuid);
        swimProgress.remove(uuid);
        climbProgress.remove(uuid);
    }

    /**
     * Cancella la cache di uno specifico advancement per un player nel service.
     */
    public void clearAdvancementCache(UUID uuid, String advId) {
        service.clearAdvancementCache(uuid, advId);
        // Le distanze di sessione (travel, glide, swim, climb) ripartono dal progresso salvato, ora azzerato;
        // le altre tracker-maps del listener (inventory-snapshots, dimension) non vengono toccate qui.
        for (Map<UUID, Map<String, Double>> distances : List.of(travelProgress, glideProgress, swimProgress, climbProgress))
            distances.getOrDefault(uuid, new HashMap<>()).remove(advId);
    }

}
