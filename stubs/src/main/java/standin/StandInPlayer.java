// Stand-in for Paper's players: an offline-mode player who records what they see (chat, action bar, toasts, sounds, menus).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Appends each chat line, action bar, toast and sound to the seen list and passes it to the
 * server's show; the UUID derives from the name as in offline mode, and the crafting view counts
 * as no open menu, so closing fires InventoryCloseEvent only for another view.
 */
public class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final StandInPlayerInventory inventory = new StandInPlayerInventory();
    private final InventoryView craftingView;
    private InventoryView openView;
    private boolean online = true;
    private boolean flying;
    private boolean gliding;
    private boolean swimming;
    private boolean climbing;

    /** Everything shown to the player, one line each: "chat: ...", "actionbar: ...", "toast: ...", "sound: ...". */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    public StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
        this.name = name;
        this.op = op;
        this.craftingView = new InventoryView(this, new StandInCraftingInventory(InventoryType.CRAFTING, 5, "Crafting"), "Crafting");
        this.openView = craftingView;
    }

    private void show(String kind, String text) {
        seen.add(kind + ": " + text);
        server.show(this, kind, text);
    }

    public List<String> getSeen() {
        return seen;
    }

    /** The chat lines the player received. */
    public List<String> getMessages() {
        return seen.stream().filter(s -> s.startsWith("chat: ")).map(s -> s.substring(6)).toList();
    }

    public void showToast(String title) {
        show("toast", title);
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        show("chat", message);
    }

    public void sendActionBar(String message) {
        show("actionbar", message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound.name() + " volume " + volume + " pitch " + pitch);
    }

    public boolean isOp() {
        return op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    /** An op has every permission; others have those granted to them and those whose default is true (or not op). */
    public boolean hasPermission(String node) {
        // Here an op gets every node, even those whose default is false or not op, unlike Bukkit,
        // where an op gets only nodes set for them or whose default is true or op.
        if (op || permissions.contains(node)) {
            return true;
        }
        String def = server.getPermissionDefault(node);
        return "true".equalsIgnoreCase(def) || "notop".equalsIgnoreCase(def) || "not op".equalsIgnoreCase(def);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Player getPlayer() {
        return online ? this : null;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open menu first (InventoryCloseEvent), then opens this one unless an InventoryOpenEvent handler cancels it. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        String title = inventory instanceof StandInInventory s ? s.getTitle() : inventory.getType().name();
        InventoryView view = new InventoryView(this, inventory, title);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        server.showInventory(this, view);
        return view;
    }

    public void closeInventory() {
        if (openView != craftingView) {
            InventoryView closing = openView;
            openView = craftingView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** Sets how the player moves: walk (on the ground), boat, glide, swim, climb, or air (in the air). */
    public void setMovement(String mode) {
        onGround = mode.equals("walk");
        vehicle = mode.equals("boat") ? StandInEntity.spawn(EntityType.OAK_BOAT, location) : null;
        gliding = mode.equals("glide");
        swimming = mode.equals("swim");
        climbing = mode.equals("climb");
    }

    public boolean isFlying() {
        return flying;
    }

    public boolean isGliding() {
        return gliding;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public boolean isClimbing() {
        return climbing;
    }
}
