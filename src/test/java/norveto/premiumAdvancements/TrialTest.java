/*
 * Builds an advancements.yml of eleven JOIN entries, starts the plug-in on the ServerTest server,
 * then checks the trial cap through the advancement manager and the server log.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TrialTest extends ServerTest {

    /** Of 11 advancements in advancements.yml only the first 10 load, and the log names the skipped one. */
    @Test
    void loadsAtMostTen() {
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // Each entry is a one-line flow map; i = 3 gives "  a3: {title: A3, description: D,
            // icon: STONE, trigger: JOIN}".
            entries.append("  a").append(i).append(": {title: A").append(i)
                    .append(", description: D, icon: STONE, trigger: JOIN}\n");
        }
        advancements(entries.toString());
        start();
        assertEquals(10, plugin().getAdvancementManager().getAdvancements().size());
        assertNull(plugin().getAdvancementManager().getAdvancement("a11"));
        assertTrue(log().contains("TRIAL LIMIT: Skipping advancement 'a11'"));
        assertTrue(log().contains("Skipped 1 advancements"));
    }
}
