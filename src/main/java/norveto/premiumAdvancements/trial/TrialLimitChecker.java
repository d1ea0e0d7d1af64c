package norveto.premiumAdvancements.trial;

import norveto.premiumAdvancements.PremiumAdvancements;

/**
 * Enforces the advancement limit of the trial build.
 *
 * The trial build loads and creates at most 10 advancements.
 * The limit is fixed: no key, setting, date or property lifts it.
 */
public final class TrialLimitChecker {

    private static final int MAX_ADVANCEMENTS = 10;

    private TrialLimitChecker() {
    }

    /**
     * Checks whether another advancement may be loaded from advancements.yml.
     *
     * @param loadedCount The number of advancements loaded so far
     * @return true if the limit has not been reached
     */
    public static boolean canLoadAdvancement(int loadedCount) {
        // The count is of entries already loaded: with 9 loaded a tenth is allowed, and with 10
        // the eleventh is refused.
        return loadedCount < MAX_ADVANCEMENTS;
    }

    /**
     * Checks whether a new advancement may be created.
     *
     * @return true if fewer advancements than the limit are registered
     */
    public static boolean canCreateAdvancement() {
        // The limit counts every registered advancement, including those loaded at startup, not
        // only those created since.
        return PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().size() < MAX_ADVANCEMENTS;
    }
}
