/*
 * Checks what a completed advancement pays out. Both entries trigger on JOIN, so a single join
 * completes both at once. The two tests differ only in whether Vault is loaded.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.milkbowl.vault.economy.Economy;
import standin.StandInPlayer;

class RewardTest extends ServerTest {

    private static final String GIFT_AND_PAY = """
              gift:
                title: Gift
                description: Join
                icon: DIAMOND
                trigger: JOIN
                hasReward: true
                rewards: ['give %player% diamond 1']
              pay:
                title: Pay Day
                description: Join
                icon: GOLD_INGOT
                trigger: JOIN
                money: {enabled: true, amount: 100.0}
            """;

    /** A command reward runs as the console with %player% filled in, and a money reward pays through Vault. */
    @Test
    void completionRunsCommandsAndPaysMoney() {
        advancements(GIFT_AND_PAY);
        start();
        StandInPlayer anna = join("RewAnna", false);
        // A command run as the console shows up in the server log with a leading slash and
        // %player% replaced by the name.
        assertTrue(log().contains("Console ran: /give RewAnna diamond 1"));
        assertTrue(anna.getMessages().stream().anyMatch(m -> m.contains("You received the rewards for §6Gift")));
        // The balance is read from the Economy service that Vault registers, and the message shows
        // it formatted as $100.00.
        assertEquals(100.0, server.getServicesManager().load(Economy.class).getBalance(anna));
        assertTrue(anna.getMessages().stream().anyMatch(m -> m.contains("You received §6$100.00 §afor §6Pay Day")));
    }

    /** Without Vault the start says so, and a money reward is granted but pays nothing and says nothing. */
    @Test
    void withoutVaultMoneyIsSkipped() {
        advancements(GIFT_AND_PAY);
        // Only the two other plug-ins are loaded, so Vault is missing.
        start("UltimateAdvancementAPI", "PlaceholderAPI");
        assertTrue(log().contains("Vault not found"));
        StandInPlayer ben = join("RewBen", false);
        assertTrue(plugin().getAdvancementManager().getAdvancement("pay").getApiAdvancement().isGranted(ben));
        // The second argument prints the player's messages if the check fails.
        assertTrue(ben.getMessages().stream().noneMatch(m -> m.contains("Pay Day")), ben.getMessages().toString());
    }
}
