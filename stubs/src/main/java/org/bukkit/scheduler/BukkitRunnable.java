// Stands in for the server's API: a task that the server runs on the ticks it names.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public long period;
    private long nextTick;

    public void runTaskLater(JavaPlugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        nextTick = Bukkit.getServer().currentTick + Math.max(1, delay);
        this.period = period;
        Bukkit.getServer().tasks.add(this);
    }

    // Runs the task when its tick has come; tells whether it is done
    public boolean tick(long currentTick) {
        if (currentTick < nextTick) return false;
        run();
        nextTick += period;
        return period <= 0;
    }
}
