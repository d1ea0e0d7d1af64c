package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesWithItsCommand() {
        start();
        assertTrue(server.getPluginManager().getPlugin("PremiumAdvancements").isEnabled());
        assertNotNull(server.getPluginCommand("padv"));
        assertEquals("premiumadvancements", server.getPluginCommand("padv").getName());
    }
}
