// Stand-in for Paper's server: its worlds, online players, plug-ins, commands, scheduler, services and log.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

import standin.StandInInventory;
import standin.StandInScheduler;

/**
 * Paper's Server is an interface; this stub is a class, and it always starts with three worlds,
 * one per environment.
 */
public class Server {

    protected final File folder;
    protected final Logger logger;
    protected final ConsoleCommandSender console;
    protected final PluginManager pluginManager = new PluginManager();
    protected final StandInScheduler scheduler = new StandInScheduler();
    protected final ServicesManager servicesManager = new ServicesManager();
    protected final Map<String, World> worlds = new LinkedHashMap<>();
    protected final List<Player> players = new CopyOnWriteArrayList<>();
    protected final Map<String, PluginCommand> commands = new HashMap<>();

    protected Server(File folder, Logger logger, ConsoleCommandSender console) {
        this.folder = folder;
        this.logger = logger;
        this.console = console;
        for (World.Environment environment : World.Environment.values()) {
            String name = switch (environment) {
                case NORMAL -> "world";
                case NETHER -> "world_nether";
                case THE_END -> "world_the_end";
            };
            worlds.put(name, new World(name, environment));
        }
    }

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "1.21-standin";
    }

    /**
     * This is always false here, whereas Paper reports the server's configured online mode.
     */
    public boolean getOnlineMode() {
        return false;
    }

    public Logger getLogger() {
        return logger;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    /** The online player with that name, ignoring case. */
    public Player getPlayer(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * The owner argument is ignored and the type is always a chest, whereas Paper keeps the owner
     * as the inventory's holder.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(InventoryType.CHEST, size, title);
    }

    /** Registers the commands that a plug-in's plugin.yml declares, under their names and aliases. */
    @SuppressWarnings("unchecked")
    public void registerCommands(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, settings) -> {
            List<String> aliases = settings.get("aliases") instanceof List<?> list ? (List<String>) list
                    : settings.get("aliases") != null ? List.of(String.valueOf(settings.get("aliases"))) : List.of();
            PluginCommand command = new PluginCommand(name, (String) settings.get("usage"), plugin);
            commands.put(name.toLowerCase(), command);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        });
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line: a plug-in's command goes to it; any other is logged as run, since the stand-in has no vanilla commands. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            if (sender instanceof ConsoleCommandSender) {
                logger.info("Console ran: /" + line);
            } else {
                sender.sendMessage("\u00a7cUnknown command: /" + parts[0]);
            }
            return false;
        }
        String[] args = line.trim().isEmpty() ? new String[0] : Arrays.stream(parts, 1, parts.length)
                .filter(a -> !a.isEmpty()).toArray(String[]::new);
        return command.execute(sender, parts[0], args);
    }

    /** The completions of a partly typed command line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || parts.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The default that some plug-in's plugin.yml gives a permission: true, false, op or not op; null when none does. */
    public String getPermissionDefault(String node) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            String def = plugin.getDescription().getPermissionDefaults().get(node);
            if (def != null) {
                return def;
            }
        }
        return null;
    }
}
