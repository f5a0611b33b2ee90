// Stands in for the game server: loads a plug-in, fires its events, runs its commands, tasks and console.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server implements CommandSender {
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, Command> commands = new HashMap<>();
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    public final List<String> output = new ArrayList<>();
    public long currentTick;
    private final List<Listener> listeners = new ArrayList<>();
    private JavaPlugin plugin;

    // Enables the plug-in that plugin.yml names, with its data in folder/plugins/<name>/
    public JavaPlugin load(ClassLoader loader, File folder) throws Exception {
        Bukkit.server = this;
        ConfigurationSection description = ConfigurationSection.load(new String(loader.getResourceAsStream("plugin.yml").readAllBytes()));
        String name = description.getString("name");
        plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).getConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new Command((String) command));
        }
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public Server getPluginManager() {
        return this;
    }

    /**
     * The plug-in argument is ignored here; Bukkit files each listener under its plug-in.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    // Hands the event to each @EventHandler method that takes its type
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            // Only public methods are searched, in registration order, unlike Bukkit, which also
            // takes non-public handlers declared on the listener class and orders calls by each
            // handler's priority.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        log("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                    }
                }
            }
        }
    }

    public Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.put(name, player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    public void die(Player victim, Player killer) {
        victim.killer = killer;
        callEvent(new PlayerDeathEvent(victim));
        // Respawns at once, without effects
        victim.effects.clear();
        callEvent(new PlayerRespawnEvent(victim));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commands.get(words[0]);
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (words[0].equals("say")) {
            broadcastMessage(commandLine.substring(3).strip());
            return true;
        }
        sender.sendMessage("Unknown command");
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        return commands.get(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Every player gets the message with no permission check and nothing is returned; Bukkit sends
     * only to holders of its user broadcast permission and returns the number of recipients.
     */
    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        sendMessage(message);
    }

    public void tick() {
        currentTick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (task.tick(currentTick)) tasks.remove(task);
        }
    }

    public void log(String line) {
        line = line.replaceAll("\u00A7.", "");
        output.add(line);
        System.out.println(line);
    }

    // The console
    @Override
    public void sendMessage(String message) {
        log(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), name);
    }

    private static Location location(String[] place) {
        return new Location(new World(place.length > 3 ? place[3] : "world"),
                Double.parseDouble(place[0]), Double.parseDouble(place[1]), Double.parseDouble(place[2]));
    }

    private void console(String line) {
        String[] words = line.split(" +", 3);
        try {
            switch (words[0]) {
                case "join" -> join(words[1], location(words.length > 2 ? words[2].split(" +") : new String[] {"0", "0", "0"}));
                case "quit" -> quit(player(words[1]));
                case "op" -> player(words[1]).op = true;
                case "kill" -> die(player(words[2]), player(words[1]));
                case "die" -> die(player(words[1]), null);
                case "as" -> dispatchCommand(player(words[1]), words[2]);
                case "tab" -> log("Completions: " + tabComplete(words[1].equals("console") ? this : player(words[1]), words[2]));
                default -> dispatchCommand(this, line);
            }
        } catch (RuntimeException e) {
            log("Not a console line: " + line);
        }
    }

    // java -jar server-stand-in.jar <plug-in jar>; console lines run between ticks
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}), new File("."));
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        mainThread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().stripLeading();
            if (line.strip().equals("stop")) break;
            if (!line.isBlank()) mainThread.execute(() -> server.console(line));
        }
        mainThread.execute(server::stop);
        mainThread.shutdown();
    }
}
