/*
 * Tracks each player's consecutive PvP kills in memory and hands out configured rewards when a
 * streak hits an exact count. Death events drive everything: the killer's streak goes up unless
 * anti-farming rejects the kill, then the leaderboard, rewards, sidebar and milestone broadcasts
 * are updated in that order, while the victim's streak is reset and optional penalties apply.
 * Death-penalty effects are only flagged at death and are applied on the next respawn. Reward
 * cooldowns are per player and expire through scheduled tasks. The top-streak list is written to
 * the config on disable and read back on enable as "name:streak" strings.
 */
package com.example.untitled1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Acts as plugin, event listener, command handler and tab completer, so onEnable registers this
 * one instance for both events and the killstreak command.
 */
public class KillstreakRewards extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Current streak per player UUID; it is set to 0 on join if absent, on death and by the reset
     * command.
     */
    private final Map<UUID, Integer> killstreaks = new ConcurrentHashMap<>();
    /**
     * Time in epoch milliseconds of each player's last counted kill; kills rejected as farming
     * don't update it.
     */
    private final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();
    /**
     * Reward cooldown keys such as "reward_5" per player; a key present means that reward is
     * blocked for that player.
     */
    private final Map<UUID, Set<String>> activeCooldowns = new ConcurrentHashMap<>();
    /**
     * Players whose death-penalty effects must be applied at their next respawn.
     */
    private final Set<UUID> pendingPenalties = ConcurrentHashMap.newKeySet();
    /**
     * Kept sorted by streak, highest first, and trimmed to leaderboard.max-entries after every
     * new best streak. It holds at most one entry per player name, with their best streak.
     */
    private final List<KillstreakData> topKillstreaks = new ArrayList<>();

    /**
     * Both stay null when scoreboard.enabled is false, which the update paths check before using
     * them.
     */
    private Scoreboard scoreboard;
    private Objective objective;

    @Override
    public void onEnable() {
        // Writes the bundled config only if no config file exists yet, so the reads below always
        // find a config.
        saveDefaultConfig();

        // Read back the leaderboard saved at disable
        for (String entry : getConfig().getStringList("saved-leaderboard")) {
            String[] parts = entry.split(":");
            // Going through updateTopKillstreaks re-applies sorting, de-duplication and the
            // max-entries cap to the saved entries.
            updateTopKillstreaks(parts[0], Integer.parseInt(parts[1]));
        }

        getServer().getPluginManager().registerEvents(this, this);
        getCommand("killstreak").setExecutor(this);
        getCommand("killstreak").setTabCompleter(this);

        // Initialize scoreboard if enabled
        initializeScoreboard();

        // Schedule cleanup task for empty cooldown sets
        startCooldownCleanupTask();

        getLogger().info("KillstreakRewards has been enabled!");
    }

    @Override
    public void onDisable() {
        // Save leaderboard
        saveTopKillstreaks();
        getLogger().info("KillstreakRewards has been disabled!");
    }

    private void initializeScoreboard() {
        // Defaults to enabled when the key is missing.
        if (!getConfig().getBoolean("scoreboard.enabled", true)) return;

        ScoreboardManager manager = Bukkit.getScoreboardManager();
        // A new scoreboard shared by every joining player, so all see the same sidebar of streaks.
        scoreboard = manager.getNewScoreboard();
        // A "dummy" objective only changes when the plugin sets scores, here via updateScoreboard.
        objective = scoreboard.registerNewObjective("killstreaks", "dummy",
                ChatColor.translateAlternateColorCodes('&', getConfig().getString("scoreboard.title", "&6Killstreaks")));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // putIfAbsent keeps a streak kept in memory from an earlier session instead of zeroing it
        // on rejoin.
        killstreaks.putIfAbsent(player.getUniqueId(), 0);

        // The config is checked again here, so disabling the scoreboard and reloading stops new
        // joiners from getting the board.
        if (scoreboard != null && getConfig().getBoolean("scoreboard.enabled", true)) {
            player.setScoreboard(scoreboard);
            updateScoreboard(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only cooldowns are dropped on quit; the streak and last kill time stay in memory.
        UUID playerId = event.getPlayer().getUniqueId();
        // Clean up cooldowns for offline players
        activeCooldowns.remove(playerId);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // Respawning clears effects, so the death penalty's effects are applied here
        if (!pendingPenalties.remove(event.getPlayer().getUniqueId())) return;
        // remove() returns true only if the player was flagged, so penalty effects apply once per
        // penalised death.
        for (String effectString : getConfig().getStringList("death-penalty.effects")) {
            applyPotionEffect(event.getPlayer(), effectString);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The victim's streak is reset below even when there is no player killer, such as after a
        // fall or mob death.
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Handle killer's killstreak
        if (killer != null && killer != victim) {
            // The self-kill check keeps a player from raising their own streak with their own
            // death.
            handleKill(killer, victim);
        }

        // Handle victim's lost streak
        handleDeath(victim);
    }

    private void handleKill(Player killer, Player victim) {
        UUID killerId = killer.getUniqueId();

        // Kill farming protection
        if (isKillFarming(killer, victim)) {
            killer.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    getConfig().getString("messages.kill-farming", "&cKill farming detected! No killstreak progress.")));
            return;
        }

        // Update killstreak
        int currentStreak = killstreaks.getOrDefault(killerId, 0) + 1;
        killstreaks.put(killerId, currentStreak);
        // The timestamp is written only for counted kills, which is what isKillFarming measures
        // the next interval from.
        lastKillTime.put(killerId, System.currentTimeMillis());

        // Update leaderboard
        updateTopKillstreaks(killer.getName(), currentStreak);

        // Process rewards
        processKillstreakRewards(killer, currentStreak);

        // Update scoreboard display
        if (scoreboard != null) {
            updateScoreboard(killer);
        }

        // Broadcast achievements
        broadcastKillstreakMessage(killer, currentStreak);
    }

    private void handleDeath(Player victim) {
        UUID victimId = victim.getUniqueId();
        // The old value is read before the reset so penalties and the message can use it.
        int lostStreak = killstreaks.getOrDefault(victimId, 0);
        killstreaks.put(victimId, 0);

        // Apply death penalties if configured
        if (getConfig().getBoolean("death-penalty.enabled", false) && lostStreak > 0) {
            // Penalties apply only when a streak above zero was actually lost, so a death with no
            // kills costs nothing.
            applyDeathPenalty(victim, lostStreak);
        }

        // Remove killstreak effects
        removeKillstreakEffects(victim);

        // Update scoreboard
        if (scoreboard != null) {
            updateScoreboard(victim);
        }

        // Send death message about lost streak
        if (lostStreak > 0) {
            victim.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    getConfig().getString("messages.streak-lost", "&cYour killstreak of {streak} has ended!")
                            .replace("{streak}", String.valueOf(lostStreak))));
        }
    }

    /**
     * A kill counts as farming only when both limits are broken: too soon after the last counted
     * kill and too close to the victim.
     */
    private boolean isKillFarming(Player killer, Player victim) {
        if (!getConfig().getBoolean("anti-farming.enabled", true)) return false;

        // With no recorded kill the default of 0 makes the gap the full epoch time, so a player's
        // first kill is never treated as farming.
        long timeSinceLastKill = System.currentTimeMillis() - lastKillTime.getOrDefault(killer.getUniqueId(), 0L);
        long minInterval = getConfig().getLong("anti-farming.min-kill-interval", 10000);

        // Example with defaults: last kill 4000 ms ago (under 10000) and victim 6 blocks away
        // (under 10.0) gives true; at 12 blocks the distance check fails and the kill counts.
        return timeSinceLastKill < minInterval &&
                killer.getLocation().distance(victim.getLocation()) < getConfig().getDouble("anti-farming.min-distance", 10.0);
    }

    private void processKillstreakRewards(Player player, int streak) {
        ConfigurationSection rewards = getConfig().getConfigurationSection("rewards");
        if (rewards == null) return;

        String streakKey = String.valueOf(streak);
        // Rewards match only the exact streak key, so "5" fires at the fifth kill and not again at
        // six or later.
        if (!rewards.contains(streakKey)) return;

        ConfigurationSection rewardConfig = rewards.getConfigurationSection(streakKey);
        if (rewardConfig == null) return;

        // Check cooldowns
        UUID playerId = player.getUniqueId();
        String cooldownKey = "reward_" + streak;

        // A reward on cooldown is skipped outright, not delayed to when the cooldown ends.
        if (isOnCooldown(playerId, cooldownKey)) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    getConfig().getString("messages.reward-cooldown", "&cThis reward is on cooldown!")));
            return;
        }

        // Apply configured cooldown
        if (rewardConfig.contains("cooldown")) {
            // The config gives seconds, turned here into milliseconds; the cooldown is set before
            // the rewards are granted.
            addCooldown(playerId, cooldownKey, rewardConfig.getLong("cooldown") * 1000);
        }

        applyRewards(player, rewardConfig);
    }

    /**
     * Each reward type is optional and they are granted in a fixed order: effects, items,
     * experience, console commands, then the message.
     */
    private void applyRewards(Player player, ConfigurationSection config) {
        // Apply potion effects
        if (config.contains("effects")) {
            for (String effectString : config.getStringList("effects")) {
                applyPotionEffect(player, effectString);
            }
        }

        // Give items
        if (config.contains("items")) {
            for (String itemString : config.getStringList("items")) {
                giveItem(player, itemString);
            }
        }

        // Give experience
        if (config.contains("experience")) {
            player.giveExp(config.getInt("experience"));
        }

        // Execute commands
        if (config.contains("commands")) {
            for (String command : config.getStringList("commands")) {
                // Commands run as the console, with {player} replaced by the killer's name.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        command.replace("{player}", player.getName()));
            }
        }

        // Send message
        if (config.contains("message")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    config.getString("message")));
        }
    }

    private void applyPotionEffect(Player player, String effectString) {
        // Format is "TYPE:seconds[:level]"; for example "SPEED:30:2" becomes 600 ticks at
        // amplifier 1, that is Speed II.
        String[] parts = effectString.split(":");
        // Entries without a duration are skipped without a warning.
        if (parts.length < 2) return;

        try {
            PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
            if (type == null) return;

            int duration = Integer.parseInt(parts[1]) * 20; // Convert to ticks
            // The level is 1-based in config and the amplifier 0-based, so a missing level means
            // amplifier 0.
            int amplifier = parts.length > 2 ? Integer.parseInt(parts[2]) - 1 : 0;

            player.addPotionEffect(new PotionEffect(type, duration, amplifier));
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid potion effect format: " + effectString);
        }
    }

    private void giveItem(Player player, String itemString) {
        // Format is "MATERIAL[:amount[:ENCH=level,...]]", for example
        // "DIAMOND_SWORD:1:SHARPNESS=5,UNBREAKING=3".
        String[] parts = itemString.split(":");
        if (parts.length < 1) return;

        try {
            // Material.valueOf throws IllegalArgumentException for an unknown name, which the
            // catch below logs.
            Material material = Material.valueOf(parts[0].toUpperCase());
            int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;

            ItemStack item = new ItemStack(material, amount);

            // Handle enchantments
            if (parts.length > 2) {
                String[] enchants = parts[2].split(",");
                ItemMeta meta = item.getItemMeta();
                for (String enchant : enchants) {
                    String[] enchantParts = enchant.split("=");
                    // Enchant entries not in NAME=level form, or with an unknown name, are skipped
                    // one by one without failing the item.
                    if (enchantParts.length == 2) {
                        Enchantment enchantment = Enchantment.getByName(enchantParts[0].toUpperCase());
                        if (enchantment != null) {
                            int level = Integer.parseInt(enchantParts[1]);
                            // Passing true lets the level go past the enchantment's normal
                            // maximum.
                            meta.addEnchant(enchantment, level, true);
                        }
                    }
                }
                // The meta is a copy, so it must be set back on the item for the enchantments to
                // take effect.
                item.setItemMeta(meta);
            }

            player.getInventory().addItem(item);
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid item format: " + itemString);
        }
    }

    private void applyDeathPenalty(Player player, int lostStreak) {
        ConfigurationSection penalty = getConfig().getConfigurationSection("death-penalty");
        if (penalty == null) return;

        // Apply weakness or other debuffs at respawn
        if (penalty.contains("effects")) {
            // Only the flag is set here; the effects are applied in onPlayerRespawn.
            pendingPenalties.add(player.getUniqueId());
        }

        // Reduce experience
        if (penalty.contains("exp-loss")) {
            int expLoss = penalty.getInt("exp-loss");
            int currentExp = player.getTotalExperience();
            // Clamped at zero: with 100 total experience and an exp-loss of 150 the player ends at
            // 0, not at -50.
            player.setTotalExperience(Math.max(0, currentExp - expLoss));
        }
    }

    private void removeKillstreakEffects(Player player) {
        // Only the effect types listed in config are removed; any other effects stay.
        List<String> effectsToRemove = getConfig().getStringList("effects-to-remove-on-death");
        for (String effectName : effectsToRemove) {
            PotionEffectType type = PotionEffectType.getByName(effectName.toUpperCase());
            if (type != null && player.hasPotionEffect(type)) {
                player.removePotionEffect(type);
            }
        }
    }

    private void broadcastKillstreakMessage(Player player, int streak) {
        ConfigurationSection messages = getConfig().getConfigurationSection("milestone-messages");
        if (messages == null) return;

        String streakKey = String.valueOf(streak);
        // As with rewards, only exact streak keys trigger a broadcast.
        if (!messages.contains(streakKey)) return;

        String message = ChatColor.translateAlternateColorCodes('&',
                messages.getString(streakKey)
                        .replace("{player}", player.getName())
                        .replace("{streak}", String.valueOf(streak)));

        String broadcastType = getConfig().getString("broadcast-type", "ALL");
        // A broadcast-type matching none of the cases sends nothing.
        switch (broadcastType.toUpperCase()) {
            case "ALL":
                Bukkit.broadcastMessage(message);
                break;
            case "WORLD":
                // WORLD reaches only players in the killer's current world.
                for (Player p : player.getWorld().getPlayers()) {
                    p.sendMessage(message);
                }
                break;
            case "NEARBY":
                // NEARBY checks only the killer's world, and the radius is inclusive.
                double radius = getConfig().getDouble("broadcast-radius", 50.0);
                for (Player p : player.getWorld().getPlayers()) {
                    if (p.getLocation().distance(player.getLocation()) <= radius) {
                        p.sendMessage(message);
                    }
                }
                break;
            case "PLAYER":
                player.sendMessage(message);
                break;
        }
    }

    /**
     * Example: list [A:7, B:5] and B reaches 6, so the check below fails because 5 is not at least
     * 6; B:5 is removed, B:6 added, and sorting gives [A:7, B:6]. If B reached 4 instead, nothing
     * changes.
     */
    private void updateTopKillstreaks(String playerName, int streak) {
        // Keep the player's best streak
        if (topKillstreaks.stream().anyMatch(data -> data.playerName.equals(playerName) && data.streak >= streak)) return;

        // Remove existing entry for this player
        topKillstreaks.removeIf(data -> data.playerName.equals(playerName));

        // Add new entry
        topKillstreaks.add(new KillstreakData(playerName, streak));

        // Sort and limit to the configured maximum
        topKillstreaks.sort((a, b) -> Integer.compare(b.streak, a.streak));
        // Entries beyond the cap are dropped after sorting, so only the lowest streaks are lost.
        int maxEntries = getConfig().getInt("leaderboard.max-entries", 10);
        if (topKillstreaks.size() > maxEntries) {
            topKillstreaks.subList(maxEntries, topKillstreaks.size()).clear();
        }
    }

    private void updateScoreboard(Player player) {
        // The sidebar row is keyed by player name and shows the current streak, not the best one.
        if (objective == null) return;

        Score score = objective.getScore(player.getName());
        score.setScore(killstreaks.getOrDefault(player.getUniqueId(), 0));
    }

    private boolean isOnCooldown(UUID playerId, String cooldownKey) {
        Set<String> playerCooldowns = activeCooldowns.get(playerId);
        return playerCooldowns != null && playerCooldowns.contains(cooldownKey);
    }

    private void addCooldown(UUID playerId, String cooldownKey, long durationMs) {
        // The set is created on a player's first cooldown.
        activeCooldowns.computeIfAbsent(playerId, k -> new HashSet<>()).add(cooldownKey);

        // Schedule cooldown removal
        new BukkitRunnable() {
            @Override
            public void run() {
                // The set is looked up again because a quit may have removed it during the wait.
                Set<String> playerCooldowns = activeCooldowns.get(playerId);
                if (playerCooldowns != null) {
                    playerCooldowns.remove(cooldownKey);
                    // Removing an emptied set keeps the map from holding empty entries for idle
                    // players.
                    if (playerCooldowns.isEmpty()) {
                        activeCooldowns.remove(playerId);
                    }
                }
            }
        }.runTaskLater(this, durationMs / 50); // Convert ms to ticks
    }

    private void startCooldownCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Clean up empty cooldown sets
                activeCooldowns.entrySet().removeIf(entry -> entry.getValue().isEmpty());
            }
        }.runTaskTimer(this, 6000, 6000); // Run every 5 minutes
    }

    private void saveTopKillstreaks() {
        List<String> leaderboardData = new ArrayList<>();
        for (KillstreakData data : topKillstreaks) {
            // The "name:streak" form is the one onEnable splits on ":" when loading.
            leaderboardData.add(data.playerName + ":" + data.streak);
        }
        getConfig().set("saved-leaderboard", leaderboardData);
        // The list goes into the config in memory first and the whole config is then written to
        // disk.
        saveConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("killstreak")) return false;

        // With no arguments only players get their streak; other senders get no reply, but true is
        // still returned so no usage text shows.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                int streak = killstreaks.getOrDefault(player.getUniqueId(), 0);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        getConfig().getString("messages.current-streak", "&6Your current killstreak: &e{streak}")
                                .replace("{streak}", String.valueOf(streak))));
            }
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "top":
            case "leaderboard":
                showLeaderboard(sender);
                break;
            case "reload":
                if (sender.hasPermission("killstreaks.admin")) {
                    // Reloading re-reads the config file but does not rebuild the scoreboard or
                    // clear streaks and cooldowns.
                    reloadConfig();
                    sender.sendMessage(ChatColor.GREEN + "KillstreakRewards configuration reloaded!");
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                }
                break;
            case "reset":
                if (sender.hasPermission("killstreaks.admin")) {
                    // A reset with no player name does nothing and sends no reply.
                    if (args.length > 1) {
                        Player target = Bukkit.getPlayer(args[1]);
                        if (target != null) {
                            // Only the current streak is reset; the player's leaderboard entry
                            // stays.
                            killstreaks.put(target.getUniqueId(), 0);
                            removeKillstreakEffects(target);
                            if (scoreboard != null) {
                                updateScoreboard(target);
                            }
                            sender.sendMessage(ChatColor.GREEN + target.getName() + "'s killstreak has been reset!");
                        } else {
                            sender.sendMessage(ChatColor.RED + "Player not found!");
                        }
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                }
                break;
            default:
                sender.sendMessage(ChatColor.RED + "Usage: /killstreak [top|reload|reset <player>]");
        }

        return true;
    }

    private void showLeaderboard(CommandSender sender) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("leaderboard.title", "&6=== Top Killstreaks ===")));

        if (topKillstreaks.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "No killstreaks recorded yet!");
            return;
        }

        // The shown rows are capped by both the list size and leaderboard.display-count, so a
        // display count above max-entries shows only the stored entries.
        for (int i = 0; i < Math.min(topKillstreaks.size(), getConfig().getInt("leaderboard.display-count", 5)); i++) {
            KillstreakData data = topKillstreaks.get(i);
            // Rank is 1-based, so the first list entry shows as rank 1.
            String format = getConfig().getString("leaderboard.format", "&e{rank}. {player}: &6{streak}");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    format.replace("{rank}", String.valueOf(i + 1))
                            .replace("{player}", data.playerName)
                            .replace("{streak}", String.valueOf(data.streak))));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The admin subcommands are suggested only to senders with killstreaks.admin, while
        // "leaderboard" is accepted but never suggested.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            completions.add("top");
            if (sender.hasPermission("killstreaks.admin")) {
                completions.add("reload");
                completions.add("reset");
            }
            return completions;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("reset") && sender.hasPermission("killstreaks.admin")) {
            return null; // Return null to get player list
        }
        // An empty list, unlike null, means no suggestions at all.
        return new ArrayList<>();
    }

    /**
     * A fixed name-and-streak pair stored in the leaderboard list.
     */
    private static class KillstreakData {
        final String playerName;
        final int streak;

        KillstreakData(String playerName, int streak) {
            this.playerName = playerName;
            this.streak = streak;
        }
    }
}
