/*
 * Handles the plugin's command, shown in its usage text as /padv, together with its tab
 * completion. onCommand picks a branch by the first argument, in any letter case: help, gui,
 * reset, placeholders, info or reload. Each branch checks the admin or reset permission where it
 * needs one. The reset branch clears a player's state in several stores in turn: database progress
 * and grant rows, the grant held by the advancement API, the PlayerProgressManager cache and the
 * trigger listener's cache. That listener is found among the listeners the plugin registered.
 * Messages come from LanguageManager keys, except the placeholder list and the info screen, which
 * print fixed text.
 */
package norveto.premiumAdvancements.command;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredListener;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.gui.AdvancementMainGUI;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.AdvancementTriggerListener;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class PremiumAdvancementsCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

        // With no arguments or "help", the sender gets the help list; every branch returns true,
        // so Bukkit never shows the command's own usage message.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, lang);
            return true;
        }

        if (args[0].equalsIgnoreCase("gui")) {
            // The GUI opens for the sender, so non-player senders such as the console are refused
            // before the permission check.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(lang.getMessage("messages.player-only"));
                return true;
            }

            // Opening the GUI needs the admin permission; there is no separate one for it.
            if (!player.hasPermission("premiumadvancements.admin")) {
                player.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }

            new AdvancementMainGUI(player).open();
            return true;
        }

        if (args[0].equalsIgnoreCase("reset")) {
            // Reset has its own permission, separate from the admin one, and also works from the
            // console because the target is named in the arguments.
            if (!sender.hasPermission("premiumadvancements.reset")) {
                sender.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }

            // Both a player name and an id or the word all are required, for example "/padv reset
            // <name> all" gives args of length 3.
            if (args.length < 3) {
                sender.sendMessage(lang.getPrefix() + "§cUsage: /padv reset <player> <advancement|all>");
                return true;
            }

            String targetName = args[1];
            String advancementId = args[2];

            // Bukkit.getPlayer looks only among online players, so an offline target is reported
            // as not found.
            Player targetPlayer = Bukkit.getPlayer(targetName);
            if (targetPlayer == null) {
                sender.sendMessage(lang.getMessage("messages.player-not-found", "{player}", targetName));
                return true;
            }

            AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
            // The listener may be absent; each use below checks for null.
            AdvancementTriggerListener triggerListener = getAdvancementTriggerListener();

            // The word all is matched before any id lookup, in any letter case, so an advancement
            // whose id is all cannot be reset on its own through this command.
            if (advancementId.equalsIgnoreCase("all")) {
                int resetCount = 0;
                for (CustomAdvancement adv : manager.getAdvancements().values()) {
                    // Advancements without an API object are skipped and not counted.
                    if (adv.getApiAdvancement() != null) {
                        boolean hasAdvancement = adv.getApiAdvancement().isGranted(targetPlayer);
                        int progress = adv.getApiAdvancement().getProgression(targetPlayer);

                        // Only granted ones or those with progression above zero are revoked and
                        // counted; the progress of every id the progress manager finds in its
                        // cache or the database is still reset below.
                        if (hasAdvancement || progress > 0) {
                            // Database rows for both progress and grant are cleared before the API
                            // revoke.
                            PremiumAdvancements.getInstance().getDatabaseManager()
                                    .resetProgress(targetPlayer.getUniqueId(), adv.getId());
                            PremiumAdvancements.getInstance().getDatabaseManager()
                                    .revokeAdvancement(targetPlayer.getUniqueId(), adv.getId());
                            adv.getApiAdvancement().revoke(targetPlayer);
                            resetCount++;
                        }
                    }
                }

                // Clearing the progress manager after the loop empties its cache and queued saves,
                // so the periodic flush cannot write the old counters back.
                manager.getProgressManager().resetAllProgress(targetPlayer);

                if (triggerListener != null) {
                    // The listener's cache for this player is cleared last.
                    triggerListener.clearPlayerCache(targetPlayer.getUniqueId());
                }

                // Placeholder and value are passed in pairs; the count is the number of revoked
                // advancements, not the number of ids reset in the database.
                sender.sendMessage(lang.getMessage("messages.reset-success", "{count}", String.valueOf(resetCount),
                        "{player}", targetPlayer.getName()));
                targetPlayer.sendMessage(lang.getMessage("messages.advancement-reset"));
                return true;
            }

            // From here on the third argument must be an id known to the advancement manager.
            CustomAdvancement customAdv = manager.getAdvancement(advancementId);
            if (customAdv == null) {
                sender.sendMessage(lang.getMessage("messages.advancement-not-found", "{id}", advancementId));
                return true;
            }

            // An advancement that is configured but has no API object cannot be checked or
            // revoked.
            if (customAdv.getApiAdvancement() == null) {
                sender.sendMessage(lang.getMessage("messages.advancement-not-initialized"));
                return true;
            }

            boolean hasAdvancement = customAdv.getApiAdvancement().isGranted(targetPlayer);
            int progress = customAdv.getApiAdvancement().getProgression(targetPlayer);

            // Even when the API shows no grant and no progression, stored state is cleared in the
            // listener, the database and the progress manager, so leftovers not visible through
            // the API are removed; the target gets no message and no API revoke is made.
            if (!hasAdvancement && progress == 0) {
                sender.sendMessage(
                        lang.getMessage("messages.player-no-advancement", "{player}", targetPlayer.getName()));

                if (triggerListener != null) {
                    triggerListener.clearAdvancementCache(targetPlayer.getUniqueId(), advancementId);
                }
                PremiumAdvancements.getInstance().getDatabaseManager()
                        .resetProgress(targetPlayer.getUniqueId(), advancementId);
                PremiumAdvancements.getInstance().getDatabaseManager()
                        .revokeAdvancement(targetPlayer.getUniqueId(), advancementId);
                manager.getProgressManager().resetProgress(targetPlayer, advancementId);
                return true;
            }

            // For a granted or started advancement the order is database, API revoke, progress
            // manager, then the listener cache.
            PremiumAdvancements.getInstance().getDatabaseManager().resetProgress(targetPlayer.getUniqueId(),
                    advancementId);
            PremiumAdvancements.getInstance().getDatabaseManager().revokeAdvancement(targetPlayer.getUniqueId(),
                    advancementId);

            customAdv.getApiAdvancement().revoke(targetPlayer);

            // This also drops any queued save of this counter, so the next periodic flush does not
            // restore it.
            manager.getProgressManager().resetProgress(targetPlayer, advancementId);

            if (triggerListener != null) {
                triggerListener.clearAdvancementCache(targetPlayer.getUniqueId(), advancementId);
            }

            // The sender and the target each get a message with the advancement title.
            sender.sendMessage(lang.getMessage("messages.reset-single-success", "{title}", customAdv.getTitle(),
                    "{player}", targetPlayer.getName()));
            targetPlayer.sendMessage(
                    lang.getMessage("messages.advancement-reset-single", "{title}", customAdv.getTitle()));
            return true;
        }

        // Listing placeholders needs no permission and works for any sender.
        if (args[0].equalsIgnoreCase("placeholders")) {
            sendPlaceholders(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("info")) {
            if (!sender.hasPermission("premiumadvancements.admin")) {
                sender.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }

            // The id is the second argument; tab completion offers all known ids at this position.
            if (args.length < 2) {
                sender.sendMessage(lang.getPrefix() + "§cUsage: /padv info <id>");
                return true;
            }

            AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
            CustomAdvancement customAdv = manager.getAdvancement(args[1]);
            if (customAdv == null) {
                sender.sendMessage(lang.getMessage("messages.advancement-not-found", "{id}", args[1]));
                return true;
            }

            sendAdvancementInfo(sender, customAdv);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("premiumadvancements.admin")) {
                sender.sendMessage(lang.getMessage("messages.no-permission"));
                return true;
            }

            // The confirmation is sent after reloadPlugin returns, using the language manager
            // fetched at the start of this call.
            PremiumAdvancements.getInstance().reloadPlugin();
            sender.sendMessage(lang.getMessage("messages.config-reloaded"));
            return true;
        }

        // An unknown subcommand gets two messages: one naming what was typed and one pointing to
        // help.
        sender.sendMessage(lang.getMessage("messages.unknown-command", "{command}", args[0]));
        sender.sendMessage(lang.getMessage("messages.unknown-command-help"));
        return true;
    }

    /**
     * Searches the listeners this plugin registered and returns the first
     * AdvancementTriggerListener; returns null when none is registered or the lookup throws, and
     * callers then skip the cache clearing.
     */
    private AdvancementTriggerListener getAdvancementTriggerListener() {
        try {
            return (AdvancementTriggerListener) HandlerList.getRegisteredListeners(PremiumAdvancements.getInstance())
                    .stream()
                    .map(RegisteredListener::getListener)
                    .filter(l -> l instanceof AdvancementTriggerListener)
                    .findFirst()
                    .orElse(null);
        } catch (Exception e) {
            PremiumAdvancements.getInstance().getLogger()
                    .warning("Failed to get AdvancementTriggerListener: " + e.getMessage());
            return null;
        }
    }

    /**
     * Fixed text rather than LanguageManager keys, so it is not translated; <id> stands for an
     * advancement id that /padv info or the GUI shows.
     */
    private void sendPlaceholders(CommandSender sender) {
        sender.sendMessage("\u00a78\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sender.sendMessage("§6§lPremium Advancements §8- §7Placeholders");
        sender.sendMessage("");
        sender.sendMessage("§e%premiumadvancements_completed% §8- §7Total completed advancements");
        sender.sendMessage("§e%premiumadvancements_total% §8- §7Total available advancements");
        sender.sendMessage("§e%premiumadvancements_progress_<id>% §8- §7Progress (e.g. 45/100)");
        sender.sendMessage("§e%premiumadvancements_completed_<id>% §8- §7Completed status (true/false)");
        sender.sendMessage("§e%premiumadvancements_percent% §8- §7Overall completion percentage");
        sender.sendMessage("§e%premiumadvancements_percent_<id>% §8- §7Per-advancement progress %");
        sender.sendMessage("§e%premiumadvancements_latest% §8- §7Latest completed advancement title");
        sender.sendMessage("§e%premiumadvancements_ranking% §8- §7Player rank by completions");
        sender.sendMessage("");
        sender.sendMessage("§7Replace §e<id> §7with an advancement ID");
        sender.sendMessage("§7Use §e/padv info <id> §7or check §e/padv gui §7to find IDs");
        sender.sendMessage("\u00a78\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    /**
     * The first lines are printed for every advancement; block, item and potion lines only when
     * the value is not null, the amplifier only above zero, and the rest only when the matching
     * has-method returns true.
     */
    private void sendAdvancementInfo(CommandSender sender, CustomAdvancement adv) {
        sender.sendMessage("\u00a78\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sender.sendMessage("§6§lAdvancement Info");
        sender.sendMessage("");
        sender.sendMessage("§7ID: §f" + adv.getId());
        sender.sendMessage("§7Title: §6" + adv.getTitle());
        sender.sendMessage("§7Description: §f" + adv.getDescription());
        sender.sendMessage("§7Icon: §f" + adv.getIcon().name());
        sender.sendMessage("§7Trigger: §e" + adv.getTrigger());
        sender.sendMessage("§7Amount required: §f" + adv.getRequiredAmount());
        if (adv.getBlockType() != null) {
            sender.sendMessage("§7Block: §f" + adv.getBlockType().name());
        }
        if (adv.getItemType() != null) {
            sender.sendMessage("§7Item: §f" + adv.getItemType().name());
        }
        if (adv.getPotionEffectType() != null) {
            sender.sendMessage("§7Potion Effect: §f" + adv.getPotionEffectType());
        }
        if (adv.getMinimumAmplifier() > 0) {
            sender.sendMessage("§7Min Amplifier: §f" + adv.getMinimumAmplifier());
        }
        if (adv.hasReward()) {
            sender.sendMessage("§a✔ Has command rewards");
        }
        if (adv.hasMoneyReward()) {
            sender.sendMessage("§a✔ Money reward: §f$" + adv.getMoneyAmount());
        }
        if (adv.hasRequirements()) {
            sender.sendMessage("§7Requires: §f" + String.join(", ", adv.getRequires()));
        }
        if (adv.hasWorldRestriction()) {
            sender.sendMessage("§7Worlds: §f" + String.join(", ", adv.getAllowedWorlds()));
        }
        if (adv.hasPermissionRequirement()) {
            sender.sendMessage("§7Permission: §f" + adv.getRequiredPermission());
        }
        sender.sendMessage("");
        // The output ends with the per-advancement placeholder forms from sendPlaceholders, with
        // this advancement's id filled in.
        sender.sendMessage("§7Use this ID in placeholders:");
        sender.sendMessage(" §e%premiumadvancements_progress_" + adv.getId() + "%");
        sender.sendMessage(" §e%premiumadvancements_completed_" + adv.getId() + "%");
        sender.sendMessage(" §e%premiumadvancements_percent_" + adv.getId() + "%");
        sender.sendMessage("\u00a78\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    /**
     * Lines are filtered by the same two permissions that onTabComplete uses for first-argument
     * suggestions.
     */
    private void sendHelp(CommandSender sender, LanguageManager lang) {
        sender.sendMessage(lang.getMessage("help.header"));
        sender.sendMessage(lang.getMessage("help.title"));
        sender.sendMessage("");
        sender.sendMessage(lang.getMessage("help.commands.help"));
        if (sender.hasPermission("premiumadvancements.admin")) {
            sender.sendMessage(lang.getMessage("help.commands.gui"));
            sender.sendMessage(lang.getMessage("help.commands.info"));
            sender.sendMessage(lang.getMessage("help.commands.reload"));
            sender.sendMessage(lang.getMessage("help.commands.placeholders"));
        }
        if (sender.hasPermission("premiumadvancements.reset")) {
            sender.sendMessage(lang.getMessage("help.commands.reset"));
        }
        sender.sendMessage(lang.getMessage("help.footer"));
    }

    /**
     * Suggestions depend on the argument position and the subcommand; for example, a first
     * argument of "re" from a sender with both permissions yields reload and reset.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.add("help");
            if (sender.hasPermission("premiumadvancements.admin")) {
                completions.add("gui");
                completions.add("info");
                completions.add("reload");
                completions.add("placeholders");
            }
            if (sender.hasPermission("premiumadvancements.reset")) {
                completions.add("reset");
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("info")) {
            // Ids are offered without a permission check and narrowed by the prefix filter at the
            // end.
            completions.addAll(PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().keySet());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            // Player names are filtered here and returned directly, skipping the shared filter at
            // the end.
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("reset")) {
            // The word all is offered alongside every advancement id.
            completions.add("all");
            completions.addAll(PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().keySet());
        }

        // Case-insensitive prefix match on the argument being typed; an empty last argument, right
        // after a space, matches every suggestion.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
