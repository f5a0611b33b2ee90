// Stands in for the server's API: a command that a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Command {
    private final String name;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer.onTabComplete(sender, this, alias, args);
        if (completions != null) return completions;
        // null offers the online players' names that start with the last word
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getServer().players.values()) {
            if (args.length > 0 && player.getName().startsWith(args[args.length - 1])) names.add(player.getName());
        }
        return names;
    }
}
