// Stand-in for UltimateAdvancementAPI: how an advancement looks: icon, title, frame, toast, chat announcement, position, description.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AdvancementDisplay {

    private final ItemStack icon;
    private final String title;
    private final AdvancementFrameType frame;
    private final boolean showToast;
    private final boolean announceChat;
    private final float x;
    private final float y;
    private final List<String> description;

    public AdvancementDisplay(Material icon, String title, AdvancementFrameType frame, boolean showToast, boolean announceChat,
                              float x, float y, String... description) {
        this(new ItemStack(icon), title, frame, showToast, announceChat, x, y, description);
    }

    public AdvancementDisplay(ItemStack icon, String title, AdvancementFrameType frame, boolean showToast, boolean announceChat,
                              float x, float y, String... description) {
        this.icon = icon.clone();
        this.title = title;
        this.frame = frame;
        this.showToast = showToast;
        this.announceChat = announceChat;
        this.x = x;
        this.y = y;
        this.description = List.of(description);
    }

    public ItemStack getIcon() {
        return icon.clone();
    }

    public String getTitle() {
        return title;
    }

    public AdvancementFrameType getFrame() {
        return frame;
    }

    public boolean doesShowToast() {
        return showToast;
    }

    public boolean doesAnnounceToChat() {
        return announceChat;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public List<String> getDescription() {
        return description;
    }
}
