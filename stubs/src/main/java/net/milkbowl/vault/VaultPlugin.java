// Stand-in for the Vault plug-in: registers an in-memory economy (balances start at 0) in the services manager.
package net.milkbowl.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

public class VaultPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }

    private final class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        public boolean isEnabled() {
            return VaultPlugin.this.isEnabled();
        }

        public String getName() {
            return "Stand-in Economy";
        }

        public String currencyNamePlural() {
            return "Dollars";
        }

        public String currencyNameSingular() {
            return "Dollar";
        }

        public String format(double amount) {
            return String.format(java.util.Locale.ROOT, "$%,.2f", amount);
        }

        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) {
                return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Cannot deposit negative funds");
            }
            double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(amount, balance, ResponseType.SUCCESS, null);
        }

        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || !has(player, amount)) {
                return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
            }
            double balance = balances.merge(player.getUniqueId(), -amount, Double::sum);
            return new EconomyResponse(amount, balance, ResponseType.SUCCESS, null);
        }
    }
}
