// Stand-in for UltimateAdvancementAPI: the frame of an advancement.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

public enum AdvancementFrameType {
    TASK, GOAL, CHALLENGE
}
