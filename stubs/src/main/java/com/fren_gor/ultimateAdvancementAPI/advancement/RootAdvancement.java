// Stand-in for UltimateAdvancementAPI: the root of a tab, with the tab's background texture.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class RootAdvancement extends Advancement {

    private final AdvancementTab tab;
    private final String backgroundTexture;

    public RootAdvancement(AdvancementTab tab, String key, AdvancementDisplay display, String backgroundTexture) {
        super(key, display, 1);
        this.tab = tab;
        this.backgroundTexture = backgroundTexture;
    }

    public AdvancementTab getAdvancementTab() {
        return tab;
    }

    public String getBackgroundTexture() {
        return backgroundTexture;
    }
}
