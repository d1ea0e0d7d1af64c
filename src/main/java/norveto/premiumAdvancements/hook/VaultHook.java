package norveto.premiumAdvancements.hook;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Optional integration with Vault for money rewards.
 * All methods are safe to call when Vault is not installed.
 */
public final class VaultHook {

    private static Economy economy;

    private VaultHook() {
    }

    /**
     * Looks for Vault and its Economy provider.
     *
     * @return true if both the Vault plugin and an Economy provider were found
     */
    public static boolean setup() {
        // Cleared first, so a failed setup after an earlier success leaves isEnabled false instead
        // of keeping the old provider.
        economy = null;

        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }

        // Vault can be installed with no economy plugin registered. A null registration or
        // provider then reports false, the same as a missing Vault.
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null || rsp.getProvider() == null) {
            return false;
        }

        economy = rsp.getProvider();
        return true;
    }

    /**
     * @return true if an Economy provider is available
     */
    public static boolean isEnabled() {
        return economy != null;
    }

    /**
     * @return the plural currency name, or an empty string when Vault is absent
     */
    public static String getCurrencyName() {
        if (economy == null) {
            return "";
        }
        return economy.currencyNamePlural();
    }

    /**
     * Deposits money to a player.
     *
     * @param player the player to pay
     * @param amount the amount to deposit
     * @return true if the deposit succeeded
     */
    public static boolean giveMoney(Player player, double amount) {
        if (economy == null) {
            return false;
        }
        EconomyResponse response = economy.depositPlayer(player, amount);
        // A null response counts as a failed deposit. True is returned only when the provider
        // confirms the transaction.
        return response != null && response.transactionSuccess();
    }

    /**
     * Formats an amount with the economy's format, or with two decimals when Vault is absent.
     *
     * @param amount the amount to format
     * @return the formatted amount
     */
    public static String format(double amount) {
        if (economy == null) {
            // 3.5 prints as "3.50". With no locale given, String.format uses the default locale,
            // so the decimal mark can differ.
            return String.format("%.2f", amount);
        }
        return economy.format(amount);
    }
}
