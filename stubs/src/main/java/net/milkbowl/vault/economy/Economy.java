// Stand-in for Vault: the economy service that plug-ins pay players through.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    String currencyNamePlural();

    String format(double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
