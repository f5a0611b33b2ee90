// Stands in for the server's API: static access to the running stand-in server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static ScoreboardManager getScoreboardManager() {
        return new ScoreboardManager();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server;
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }

    /**
     * Exact, case-sensitive name lookup in this stub; Bukkit also matches a case-insensitive name
     * prefix.
     */
    public static Player getPlayer(String name) {
        return server.players.get(name);
    }
}
