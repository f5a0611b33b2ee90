// Stands in for the server's API: a titled list of scores by entry.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Objective {
    private final String displayName;
    private final Map<String, Score> scores = new HashMap<>();
    private DisplaySlot displaySlot;

    public Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        // Other objectives keep this slot too, unlike Bukkit, where each slot holds one objective.
        this.displaySlot = displaySlot;
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, Score::new);
    }
}
