// Stand-in for UltimateAdvancementAPI: an advancement under a parent, with a maximum progression.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class BaseAdvancement extends Advancement {

    private final Advancement parent;

    public BaseAdvancement(String key, AdvancementDisplay display, Advancement parent, int maxProgression) {
        super(key, display, maxProgression);
        this.parent = parent;
    }

    public Advancement getParent() {
        return parent;
    }
}
