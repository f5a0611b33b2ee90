// Stands in for the server's API: where an objective shows.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
