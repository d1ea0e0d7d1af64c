// Stand-in for the Vault plug-in: registers an in-memory economy (balances start at 0) in the services manager.
package net.milkbowl.vault;

import java.util.Locale;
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
        // Vault itself provides no economy and only registers one supplied by an economy plug-in,
        // whereas this stub registers its own in-memory economy.
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }

    private final class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        public String currencyNamePlural() {
            return "Dollars";
        }

        public String format(double amount) {
            return String.format(Locale.ROOT, "$%,.2f", amount);
        }

        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) {
                return new EconomyResponse(ResponseType.FAILURE);
            }
            balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(ResponseType.SUCCESS);
        }
    }
}
