// Stand-in for UltimateAdvancementAPI: an advancement with a maximum progression (its parent only matters to the game's screen).
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class BaseAdvancement extends Advancement {

    /**
     * Parent ignored here; the real class requires one.
     */
    public BaseAdvancement(String key, AdvancementDisplay display, Advancement parent, int maxProgression) {
        super(key, display, maxProgression);
    }
}
