// Stands in for the server's API: an online player; their messages are kept and changes written out.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    public Location location;
    public Player killer;
    public final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    public boolean op;
    private final String name;
    private final PlayerInventory inventory;
    private int totalExperience;
    private Scoreboard scoreboard;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
        inventory = new PlayerInventory(name);
    }

    private void report(String change) {
        Bukkit.getServer().log(name + " " + change);
    }

    public String getName() {
        return name;
    }

    // A rejoining player keeps their id
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only ops hold any permission here; Bukkit also grants a non-op each permission whose
        // default is true.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().log("[" + name + "] " + message);
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int experience) {
        totalExperience = experience;
        report("has " + experience + " experience");
    }

    public void giveExp(int amount) {
        setTotalExperience(totalExperience + amount);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        report("gets effect " + effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        report("loses effect " + type);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Scoreboard getScoreboard() {
        // Null until setScoreboard is called in this stub; Bukkit gives a new player the main
        // scoreboard.
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
