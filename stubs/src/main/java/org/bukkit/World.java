// Stands in for the server's API: a world, known by its name.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getServer().players.values()) {
            if (player.getWorld().name.equals(name)) players.add(player);
        }
        return players;
    }
}
