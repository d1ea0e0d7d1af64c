/*
 * Holds the settings for one advancement. These cover its display data, the trigger name and the
 * trigger-specific values that decide when an event counts, and the feedback flags for toast,
 * chat, action bar and sound. They also cover command and money rewards, and optional gates such
 * as prerequisite ids, allowed worlds and a permission. The constructor needs only the id, title,
 * description, icon and trigger; every other value has a default or is filled in through setters.
 * The has... checks treat null and empty strings or lists as absent, and treat model data of zero
 * or below as absent.
 */
package norveto.premiumAdvancements.model;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;

public class CustomAdvancement {

    /**
     * The only final field. TriggerService joins it to the player's UUID to build completion keys,
     * and requires lists name other advancements by this id.
     */
    private final String id;
    private String title;
    private String description;
    private Material icon;
    /**
     * Starts at -1 as the no-value marker. hasIconCustomModelData counts only values above zero,
     * so 0 also reads as unset.
     */
    private int iconCustomModelData;

    /**
     * TriggerService compares this with the trigger name it is given, ignoring case.
     */
    private String trigger;
    private Material blockType;
    private Material itemType;
    private int customModelData;
    /**
     * Number of qualifying events needed. TriggerService treats any value of 1 or less as complete
     * on the first event and keeps no progress for it.
     */
    private int requiredAmount;

    private float displayX;
    private float displayY;
    /**
     * Kept as plain text and defaulted to "TASK"; nothing in this class checks it.
     */
    private String frameType;

    private boolean showToast;
    private boolean announceChat;
    private boolean showActionBar;

    private boolean playSound;
    private Sound sound;
    private float volume;
    private float pitch;

    private boolean hasReward;
    /**
     * Created empty in the constructor, so addRewardCommand works at once. The commands run only
     * when hasReward is also true.
     */
    private List<String> rewardCommands;

    private boolean hasMoneyReward;
    /**
     * Paid only when hasMoneyReward is true and this amount is above zero.
     */
    private double moneyAmount;

    // Chained advancements
    private List<String> requires;

    //Filters
    private List<String> allowedWorlds;
    /**
     * Null by default, which means no permission check. hasPermissionRequirement treats an empty
     * string the same way.
     */
    private String requiredPermission;
    /**
     * The constructor does not set this, so it stays null until a setter runs, and
     * hasDimensionRestriction then reads it as no restriction.
     */
    private String dimension;

    /**
     * Trigger-specific values. The constructor leaves them at Java defaults, null for objects and
     * 0 for numbers, until they are set.
     */
    private Material inputItem;
    private Material outputItem;
    private String enchantmentType;
    private int minimumLevel;

    private String dimensionType;
    private String travelMode;
    private double distanceRequired;

    private String villagerProfession;
    private String potionEffectType;
    private int minimumAmplifier;
    private String deathCause;
    private String sheepColor;
    private String bedColor;

    /**
     * Null until setApiAdvancement runs. TriggerService ignores events for this advancement while
     * it is null.
     */
    private BaseAdvancement apiAdvancement;

    /**
     * Only these five values are required; every other field gets a default here or keeps its Java
     * default.
     */
    public CustomAdvancement(String id, String title, String description,
                             Material icon, String trigger) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.iconCustomModelData = -1;
        this.trigger = trigger;
        // With the default of 1, a single qualifying event completes the advancement.
        this.requiredAmount = 1;
        this.hasReward = false;
        this.rewardCommands = new ArrayList<>();
        this.customModelData = -1;

        this.displayX = 1.0f;
        this.displayY = 1.0f;
        this.frameType = "TASK";

        this.showToast = true;
        this.announceChat = false;
        this.showActionBar = true;

        this.playSound = true;
        // Default completion sound, played at full volume and normal pitch unless changed.
        this.sound = Sound.UI_TOAST_CHALLENGE_COMPLETE;
        this.volume = 1.0f;
        this.pitch = 1.0f;

        this.hasMoneyReward = false;
        this.moneyAmount = 0.0;

        this.requires = new ArrayList<>();

        this.allowedWorlds = new ArrayList<>();
        this.requiredPermission = null;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * advancement.
     */
    public List<String> getRequires() {
        return requires;
    }

    public void setRequires(List<String> requires) {
        // Null is swapped for a new empty list, so after this call getRequires never returns null.
        this.requires = requires != null ? requires : new ArrayList<>();
    }

    /**
     * True only when at least one id is listed. TriggerService then needs every listed id to be
     * recorded as completed for the player.
     */
    public boolean hasRequirements() {
        return requires != null && !requires.isEmpty();
    }

    public List<String> getAllowedWorlds() {
        return allowedWorlds;
    }

    public void setAllowedWorlds(List<String> allowedWorlds) {
        // Same null handling as setRequires.
        this.allowedWorlds = allowedWorlds != null ? allowedWorlds : new ArrayList<>();
    }

    /**
     * TriggerService compares each listed name with the player's current world name using exact,
     * case-sensitive equality.
     */
    public boolean hasWorldRestriction() {
        return allowedWorlds != null && !allowedWorlds.isEmpty();
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }

    public void setRequiredPermission(String requiredPermission) {
        this.requiredPermission = requiredPermission;
    }

    public boolean hasPermissionRequirement() {
        // An empty string counts as no permission, the same as null.
        return requiredPermission != null && !requiredPermission.isEmpty();
    }

    public int getIconCustomModelData() {
        return iconCustomModelData;
    }

    public void setIconCustomModelData(int iconCustomModelData) {
        this.iconCustomModelData = iconCustomModelData;
    }

    public boolean hasIconCustomModelData() {
        // Only positive values count: -1 and 0 give false, and 5 gives true.
        return iconCustomModelData > 0;
    }

    public Material getItemType() {
        return itemType;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public boolean hasCustomModelData() {
        // Follows the same rule as hasIconCustomModelData, so the default -1 reads as no value.
        return customModelData > 0;
    }
    public void setItemType(Material itemType) {
        this.itemType = itemType;
    }

    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public Material getIcon() { return icon; }
    public String getTrigger() { return trigger; }
    public Material getBlockType() { return blockType; }
    public int getRequiredAmount() { return requiredAmount; }
    public float getDisplayX() { return displayX; }
    public float getDisplayY() { return displayY; }
    public String getFrameType() { return frameType; }
    public boolean isShowToast() { return showToast; }
    public boolean isAnnounceChat() { return announceChat; }
    public boolean isShowActionBar() { return showActionBar; }
    public boolean isPlaySound() { return playSound; }
    public Sound getSound() { return sound; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public boolean hasReward() { return hasReward; }
    public List<String> getRewardCommands() { return rewardCommands; }

    public boolean hasMoneyReward() { return hasMoneyReward; }
    public double getMoneyAmount() { return moneyAmount; }

    public BaseAdvancement getApiAdvancement() { return apiAdvancement; }

    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setIcon(Material icon) { this.icon = icon; }
    public void setTrigger(String trigger) { this.trigger = trigger; }
    public void setBlockType(Material blockType) { this.blockType = blockType; }
    /**
     * In TriggerService, values of 0 or below behave exactly like 1.
     */
    public void setRequiredAmount(int requiredAmount) { this.requiredAmount = requiredAmount; }
    public void setDisplayX(float displayX) { this.displayX = displayX; }
    public void setDisplayY(float displayY) { this.displayY = displayY; }
    public void setFrameType(String frameType) { this.frameType = frameType; }
    public void setShowToast(boolean showToast) { this.showToast = showToast; }
    public void setAnnounceChat(boolean announceChat) { this.announceChat = announceChat; }
    public void setShowActionBar(boolean showActionBar) { this.showActionBar = showActionBar; }
    public void setPlaySound(boolean playSound) { this.playSound = playSound; }
    public void setSound(Sound sound) { this.sound = sound; }
    public void setVolume(float volume) { this.volume = volume; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public void setHasReward(boolean hasReward) { this.hasReward = hasReward; }
    /**
     * Stores the given list reference, and later addRewardCommand calls append to that same list.
     */
    public void setRewardCommands(List<String> rewardCommands) { this.rewardCommands = rewardCommands; }
    public void addRewardCommand(String command) { this.rewardCommands.add(command); }

    public void setHasMoneyReward(boolean hasMoneyReward) { this.hasMoneyReward = hasMoneyReward; }
    public void setMoneyAmount(double moneyAmount) { this.moneyAmount = moneyAmount; }

    /**
     * TriggerService uses the linked API object to read and raise progression and to grant the
     * advancement.
     */
    public void setApiAdvancement(BaseAdvancement apiAdvancement) {
        this.apiAdvancement = apiAdvancement;
    }

    public Material getInputItem() {
        return inputItem;
    }


    public void setInputItem(Material inputItem) {
        this.inputItem = inputItem;
    }

    public Material getOutputItem() {
        return outputItem;
    }

    public void setOutputItem(Material outputItem) {
        this.outputItem = outputItem;
    }

    public String getEnchantmentType() {
        return enchantmentType;
    }

    public void setEnchantmentType(String enchantmentType) {
        this.enchantmentType = enchantmentType;
    }

    public int getMinimumLevel() {
        return minimumLevel;
    }

    public void setMinimumLevel(int minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    public String getDimensionType() {
        return dimensionType;
    }

    public void setDimensionType(String dimensionType) {
        this.dimensionType = dimensionType;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public double getDistanceRequired() {
        return distanceRequired;
    }

    public void setDistanceRequired(double distanceRequired) {
        this.distanceRequired = distanceRequired;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    /**
     * Uses the same null-or-empty rule as the other restriction checks.
     */
    public boolean hasDimensionRestriction() {
        return dimension != null && !dimension.isEmpty();
    }

    public String getVillagerProfession() {
        return villagerProfession;
    }

    public void setVillagerProfession(String villagerProfession) {
        this.villagerProfession = villagerProfession;
    }

    /**
     * A null or empty profession means no profession filter.
     */
    public boolean hasVillagerProfession() {
        return villagerProfession != null && !villagerProfession.isEmpty();
    }

    public String getPotionEffectType() {
        return potionEffectType;
    }

    public void setPotionEffectType(String potionEffectType) {
        this.potionEffectType = potionEffectType;
    }

    public int getMinimumAmplifier() {
        return minimumAmplifier;
    }

    public void setMinimumAmplifier(int minimumAmplifier) {
        this.minimumAmplifier = minimumAmplifier;
    }

    /**
     * The filter depends only on the effect type being set; minimumAmplifier is not consulted
     * here.
     */
    public boolean hasPotionEffectRestriction() {
        return potionEffectType != null && !potionEffectType.isEmpty();
    }

    public String getDeathCause() {
        return deathCause;
    }

    public void setDeathCause(String deathCause) {
        this.deathCause = deathCause;
    }

    public boolean hasDeathCauseRestriction() {
        return deathCause != null && !deathCause.isEmpty();
    }

    public String getSheepColor() {
        return sheepColor;
    }

    public void setSheepColor(String sheepColor) {
        this.sheepColor = sheepColor;
    }

    public boolean hasSheepColorRestriction() {
        return sheepColor != null && !sheepColor.isEmpty();
    }

    public String getBedColor() {
        return bedColor;
    }

    public void setBedColor(String bedColor) {
        this.bedColor = bedColor;
    }

    public boolean hasBedColorRestriction() {
        return bedColor != null && !bedColor.isEmpty();
    }
}
