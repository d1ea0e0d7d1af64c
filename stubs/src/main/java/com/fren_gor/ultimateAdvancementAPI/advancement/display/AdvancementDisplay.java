// Stand-in for UltimateAdvancementAPI: how an advancement looks: icon, title, frame, toast and chat announcement.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AdvancementDisplay {

    private final ItemStack icon;
    private final String title;
    private final AdvancementFrameType frame;
    private final boolean showToast;
    private final boolean announceChat;

    public AdvancementDisplay(Material icon, String title, AdvancementFrameType frame, boolean showToast, boolean announceChat,
                              float x, float y, String... description) {
        this(new ItemStack(icon), title, frame, showToast, announceChat, x, y, description);
    }

    /**
     * The x, y and description arguments are ignored here and no getter returns them, whereas
     * UltimateAdvancementAPI's display keeps them for the advancement's position and description.
     */
    public AdvancementDisplay(ItemStack icon, String title, AdvancementFrameType frame, boolean showToast, boolean announceChat,
                              float x, float y, String... description) {
        this.icon = icon.clone();
        this.title = title;
        this.frame = frame;
        this.showToast = showToast;
        this.announceChat = announceChat;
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
}
