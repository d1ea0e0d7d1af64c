// Stand-in for Paper's server as a program: starts on a folder with the plug-in found on the classpath and the chosen
// stand-in plug-ins, lets players join, act and quit, advances ticks and stops. Tests and the console drive it.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer extends Server {

    /** The stand-in plug-ins, by name, with their main classes. */
    public static final List<String> STAND_INS = List.of("UltimateAdvancementAPI", "Vault", "PlaceholderAPI");
    private static final List<String> STAND_IN_MAINS = List.of(
            "com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPIPlugin",
            "net.milkbowl.vault.VaultPlugin",
            "me.clip.placeholderapi.PlaceholderAPIPlugin");

    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<String> consoleMessages = Collections.synchronizedList(new ArrayList<>());
    private Consumer<String> output = line -> { };

    private StandInServer(File folder, Logger logger, ConsoleCommandSender console) {
        super(folder, logger, console);
    }

    /**
     * Starts on a folder: the chosen stand-in plug-ins, then every plug-in whose plugin.yml is on the classpath,
     * each with its data folder plugins/&lt;name&gt;/, enabled in that order. Output gets the log and what players see.
     */
    public static StandInServer start(File folder, Set<String> standIns, Consumer<String> output) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        List<StandInServer> holder = new ArrayList<>(1);
        ConsoleCommandSender console = new ConsoleCommandSender() {
            public String getName() {
                return "CONSOLE";
            }

            public void sendMessage(String message) {
                holder.get(0).consoleMessages.add(message);
                logger.info(ChatColor.stripColor(message));
            }

            public boolean hasPermission(String name) {
                return true;
            }
        };
        StandInServer server = new StandInServer(folder, logger, console);
        holder.add(server);
        server.output = output;
        logger.addHandler(server.new LogHandler());
        Bukkit.setServer(server);
        folder.mkdirs();
        try {
            for (int i = 0; i < STAND_INS.size(); i++) {
                if (standIns.contains(STAND_INS.get(i))) {
                    server.load(new PluginDescriptionFile(STAND_INS.get(i), "standin", STAND_IN_MAINS.get(i)));
                }
            }
            for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("plugin.yml"))) {
                try (InputStream in = url.openStream()) {
                    server.load(new PluginDescriptionFile(in));
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-ins", e);
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.pluginManager.enablePlugin(plugin);
        }
        logger.info("Done: the stand-in server is running");
        return server;
    }

    private void load(PluginDescriptionFile description) throws ReflectiveOperationException {
        logger.info("Loading " + description.getName() + " v" + description.getVersion());
        Plugin plugin = JavaPluginLoader.loadPlugin(description, new File(new File(folder, "plugins"), description.getName()));
        pluginManager.addPlugin(plugin);
        registerCommands(plugin);
    }

    /** Disables the plug-ins, last loaded first, while the players are still online; then the players leave. */
    public void stop() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
        players.forEach(p -> ((StandInPlayer) p).setOnline(false));
        players.clear();
        scheduler.shutdown();
        logger.info("Stand-in server stopped");
    }

    private final class LogHandler extends Handler {
        private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

        @Override
        public void publish(LogRecord record) {
            StringBuilder line = new StringBuilder("[" + time.format(new Date(record.getMillis())) + " " + record.getLevel() + "]: "
                    + record.getMessage());
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                line.append('\n').append(trace.toString().stripTrailing());
            }
            log.add(line.toString());
            output.accept(line.toString());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /** The log lines so far, each with its time and level. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The messages sent to the console. */
    public List<String> getConsoleMessages() {
        synchronized (consoleMessages) {
            return new ArrayList<>(consoleMessages);
        }
    }

    void show(StandInPlayer player, String kind, String text) {
        output.accept("[" + player.getName() + " " + kind + "] " + ChatColor.stripColor(text));
    }

    /** Prints a menu as the player sees it: the title, then each slot holding something other than a glass pane. */
    void showInventory(StandInPlayer player, InventoryView view) {
        show(player, "menu", view.getTitle());
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            ItemStack item = view.getTopInventory().getItem(slot);
            if (item == null || item.getType().name().endsWith("GLASS_PANE")) {
                continue;
            }
            var meta = item.getItemMeta();
            String lore = meta.hasLore() ? " | " + String.join(" / ", meta.getLore()) : "";
            output.accept("    " + slot + ": " + item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : "")
                    + " " + ChatColor.stripColor((meta.hasDisplayName() ? meta.getDisplayName() : "") + lore));
        }
    }

    /** Advances the server by that many ticks, running the tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public void awaitAsync() {
        scheduler.awaitAsync();
    }

    public StandInPlayer join(String name, boolean op) {
        World world = getWorld("world");
        StandInPlayer player = new StandInPlayer(this, name, op, world.getSpawnLocation());
        players.add(player);
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        ((StandInPlayer) player).setOnline(false);
        logger.info(player.getName() + " left the game");
    }

    /** A command line run by a player or the console, with or without its slash. */
    public boolean command(CommandSender sender, String line) {
        if (sender instanceof Player) {
            logger.info(sender.getName() + " issued server command: /" + (line.startsWith("/") ? line.substring(1) : line));
        }
        return dispatchCommand(sender, line);
    }

    /** A player types a chat line: a command when it starts with a slash, else chat that everyone sees unless a handler cancels it. */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            command(player, text);
            return;
        }
        // This stub fires the chat event on the calling thread and sends every online player a
        // fixed "<name> message" line. Paper fires it off the main thread and sends the line,
        // built from the event's format, only to the event's recipients.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            logger.info("<" + player.getName() + "> " + event.getMessage());
            players.forEach(p -> p.sendMessage("<" + player.getName() + "> " + event.getMessage()));
        }
    }

    /** A click on a raw slot of the player's open view (top inventory first, then the player's own). */
    public void click(Player player, int rawSlot, ClickType click) {
        pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), rawSlot, click));
    }

    /** The player breaks a block of that material there. */
    public boolean breakBlock(Player player, Material material, int x, int y, int z) {
        var block = player.getWorld().getBlockAt(x, y, z);
        block.setType(material);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
        }
        return !event.isCancelled();
    }

    /** The player places a block of that material there. */
    public boolean placeBlock(Player player, Material material, int x, int y, int z) {
        var block = player.getWorld().getBlockAt(x, y, z);
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
        }
        return !event.isCancelled();
    }

    /** The player picks up items lying at their feet. */
    public void pickup(Player player, Material material, int amount) {
        ItemStack stack = new ItemStack(material, amount);
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, new StandInEntity.ItemEntity(player.getLocation(), stack));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            ((StandInPlayerInventory) player.getInventory()).addItem(stack);
        }
    }

    /** The player takes a crafting result. */
    public void craft(Player player, Material material, int amount) {
        ItemStack result = new ItemStack(material, amount);
        CraftItemEvent event = new CraftItemEvent(player.getOpenInventory(), result);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            ((StandInPlayerInventory) player.getInventory()).addItem(result);
        }
    }

    /** The player kills an entity of that type. */
    public void kill(Player player, EntityType type) {
        StandInEntity entity = StandInEntity.spawn(type, player.getLocation());
        entity.setKiller(player);
        pluginManager.callEvent(new EntityDeathEvent(entity));
    }

    /** The player moves there, walking, in a boat, gliding, swimming, climbing or in the air. */
    public void move(Player player, double x, double y, double z, String mode) {
        StandInPlayer standIn = (StandInPlayer) player;
        standIn.setMovement(mode);
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), new Location(player.getWorld(), x, y, z));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            standIn.setLocation(event.getTo());
        }
    }

    /** The player goes through a portal to another world's spawn. */
    public void changeWorld(Player player, World world) {
        World from = player.getWorld();
        PlayerPortalEvent event = new PlayerPortalEvent(player, player.getLocation(), world.getSpawnLocation());
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            ((StandInPlayer) player).setLocation(event.getTo());
            pluginManager.callEvent(new PlayerChangedWorldEvent(player, from));
        }
    }

    /** The player dies of a damage cause; killed by another player (PVP) or a mob when one is given. */
    public void die(Player player, EntityDamageEvent.DamageCause cause, Player killer, EntityType mob) {
        StandInPlayer standIn = (StandInPlayer) player;
        if (killer != null || mob != null) {
            var damager = killer != null ? killer : StandInEntity.spawn(mob, player.getLocation());
            standIn.setLastDamageCause(new EntityDamageByEntityEvent(damager, player, cause, 20));
        } else {
            standIn.setLastDamageCause(new EntityDamageEvent(player, cause, 20));
        }
        standIn.setKiller(killer);
        pluginManager.callEvent(new PlayerDeathEvent(player));
    }

    public void respawn(Player player) {
        ((StandInPlayer) player).setLocation(getWorld("world").getSpawnLocation());
        pluginManager.callEvent(new PlayerRespawnEvent(player));
    }
}
