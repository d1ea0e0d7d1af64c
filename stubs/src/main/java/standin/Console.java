// Stand-in for Paper's console: starts the stand-in server and runs one line of standard input at a time on the main
// thread, which ticks 20 times a second. It prints the log and what each player sees. The end of the input stops it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPIPlugin;
import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

public final class Console {

    private static final String USAGE = "Lines: join <player> [op] | quit <player> | perm <player> <node> | <player>: /<command> | "
            + "<player>: <text> | /<command> | click <player> <slot> [left|right|shift] | close <player> | "
            + "item <player> <MATERIAL> [amount] | break|place <player> <MATERIAL> <x> <y> <z> | pickup|craft <player> <MATERIAL> <amount> | "
            + "kill <player> <ENTITY> | move <player> <x> <y> <z> [walk|boat|glide|swim|climb|air] | world <player> <world> | "
            + "die <player> <CAUSE|killer player|ENTITY> | respawn <player> | adv <player> | papi <player> <text> | balance <player> | "
            + "tab <player> <command line> | wait <ticks> | stop";
    private static final String END = "\u0000end";

    private final StandInServer server;
    private long waitUntil;

    private Console(StandInServer server) {
        this.server = server;
    }

    /** Arguments: the server folder (run/ by default), and --without=Name,... to leave stand-in plug-ins out. */
    public static void main(String[] args) throws InterruptedException {
        File folder = new File("run");
        Set<String> standIns = new LinkedHashSet<>(StandInServer.STAND_INS);
        for (String arg : args) {
            if (arg.startsWith("--without=")) {
                standIns.removeAll(Arrays.asList(arg.substring("--without=".length()).split(",")));
            } else {
                folder = new File(arg);
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("Cannot read the input: " + e.getMessage());
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        Console console = new Console(StandInServer.start(folder, standIns, System.out::println));
        boolean running = true;
        while (running) {
            long tickStart = System.currentTimeMillis();
            console.server.tick(1);
            while (running && console.server.getScheduler().getCurrentTick() >= console.waitUntil && !lines.isEmpty()) {
                String line = lines.take();
                running = !line.equals(END) && console.run(line.startsWith("tab ") ? line : line.trim());
            }
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - tickStart)));
        }
        console.server.awaitAsync();
        console.server.stop();
        System.exit(0);
    }

    /** Runs one line; false once the server is to stop. */
    private boolean run(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        System.out.println("> " + line);
        try {
            if (line.startsWith("/")) {
                server.command(server.getConsoleSender(), line);
                return true;
            }
            int colon = line.indexOf(": ");
            if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                server.chat(player(line.substring(0, colon)), line.substring(colon + 2));
                return true;
            }
            if (line.startsWith("tab ")) {
                String[] t = line.split(" ", 3);
                List<String> completions = server.tabComplete(player(t[1]), t.length == 3 ? t[2] : "");
                System.out.println("[" + t[1] + " tab]" + (completions.isEmpty() ? "" : " " + String.join(", ", completions)));
                return true;
            }
            String[] a = line.split(" +");
            switch (a[0] + "/" + a.length) {
                case "join/2", "join/3" -> server.join(a[1], a.length == 3 && a[2].equals("op"));
                case "quit/2" -> server.quit(player(a[1]));
                case "perm/3" -> ((StandInPlayer) player(a[1])).addPermission(a[2]);
                case "click/3", "click/4" -> server.click(player(a[1]), Integer.parseInt(a[2]), switch (a.length == 4 ? a[3] : "left") {
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    default -> ClickType.LEFT;
                });
                case "close/2" -> player(a[1]).closeInventory();
                case "item/3", "item/4" -> ((StandInPlayerInventory) player(a[1]).getInventory())
                        .addItem(new ItemStack(Material.valueOf(a[2]), a.length == 4 ? Integer.parseInt(a[3]) : 1));
                case "break/6" -> server.breakBlock(player(a[1]), Material.valueOf(a[2]), i(a[3]), i(a[4]), i(a[5]));
                case "place/6" -> server.placeBlock(player(a[1]), Material.valueOf(a[2]), i(a[3]), i(a[4]), i(a[5]));
                case "pickup/4" -> server.pickup(player(a[1]), Material.valueOf(a[2]), i(a[3]));
                case "craft/4" -> server.craft(player(a[1]), Material.valueOf(a[2]), i(a[3]));
                case "kill/3" -> server.kill(player(a[1]), EntityType.valueOf(a[2]));
                case "move/5", "move/6" -> server.move(player(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                        Double.parseDouble(a[4]), a.length == 6 ? a[5] : "walk");
                case "world/3" -> server.changeWorld(player(a[1]), world(a[2]));
                case "die/3" -> die(player(a[1]), a[2]);
                case "respawn/2" -> server.respawn(player(a[1]));
                case "adv/2" -> showAdvancements(player(a[1]));
                case "balance/2" -> System.out.println(a[1] + "'s balance: "
                        + server.getServicesManager().load(Economy.class).getBalance(player(a[1])));
                case "wait/2" -> waitUntil = server.getScheduler().getCurrentTick() + Long.parseLong(a[1]);
                case "stop/1" -> {
                    return false;
                }
                default -> {
                    if (a[0].equals("papi") && a.length > 2) {
                        System.out.println(PlaceholderAPI.setPlaceholders(player(a[1]), line.split(" +", 3)[2]));
                    } else {
                        System.out.println(USAGE);
                    }
                }
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            System.out.println("Cannot run '" + line + "': " + e.getMessage());
            System.out.println(USAGE);
        }
        return true;
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return world;
    }

    /** Dies of a damage cause, or killed by an online player (PVP), or by a mob of that type. */
    private void die(Player player, String cause) {
        Player killer = server.getPlayer(cause);
        if (killer != null) {
            server.die(player, DamageCause.ENTITY_ATTACK, killer, null);
        } else if (Arrays.stream(DamageCause.values()).anyMatch(c -> c.name().equals(cause))) {
            server.die(player, DamageCause.valueOf(cause), null, null);
        } else {
            server.die(player, DamageCause.ENTITY_ATTACK, null, EntityType.valueOf(cause));
        }
    }

    private void showAdvancements(Player player) {
        UltimateAdvancementAPIPlugin api = (UltimateAdvancementAPIPlugin) server.getPluginManager().getPlugin("UltimateAdvancementAPI");
        for (AdvancementTab tab : api.getTabs()) {
            System.out.println("Tab " + tab.getNamespace() + (tab.isShownTo(player) ? " (shown)" : " (not shown)"));
            for (Advancement advancement : tab.getAdvancements()) {
                System.out.println("  " + advancement.getKey() + " '" + advancement.getDisplay().getTitle() + "' "
                        + advancement.getProgression(player) + "/" + advancement.getMaxProgression()
                        + (advancement.isGranted(player) ? " granted" : ""));
            }
        }
    }
}
