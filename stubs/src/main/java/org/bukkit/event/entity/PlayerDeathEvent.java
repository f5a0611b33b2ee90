// Stands in for the server's API: fired when a player dies; getKiller() on them names the killer.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent {
    private final Player entity;

    public PlayerDeathEvent(Player entity) {
        this.entity = entity;
    }

    public Player getEntity() {
        return entity;
    }
}
