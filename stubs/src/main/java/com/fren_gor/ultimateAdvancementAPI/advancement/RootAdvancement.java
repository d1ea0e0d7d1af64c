// Stand-in for UltimateAdvancementAPI: the root of a tab (the tab and its background texture only matter to the game's screen).
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class RootAdvancement extends Advancement {

    public RootAdvancement(AdvancementTab tab, String key, AdvancementDisplay display, String backgroundTexture) {
        // Tab and texture dropped; the library keeps both.
        super(key, display, 1);
    }
}
