// Stands in for the server's API: one entry's score; each change is written to the server's output.
package org.bukkit.scoreboard;

import org.bukkit.Bukkit;

public class Score {
    private final String entry;
    private int score;

    public Score(String entry) {
        this.entry = entry;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        Bukkit.getServer().log("sidebar: " + entry + " " + score);
    }
}
