// Stands in for the server's API: a plug-in's main class, with its logger, data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;

public abstract class JavaPlugin {
    private final Logger logger = Logger.getAnonymousLogger();
    private File configFile;
    private ConfigurationSection config;

    public final void init(String name, File dataFolder) {
        configFile = new File(dataFolder, "config.yml");
        // Every record goes to the server's output instead of the handlers
        logger.setFilter(record -> {
            getServer().log("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            // Returning false drops each record after echoing it, so no handler prints it;
            // Bukkit's plug-in logger passes records on.
            return false;
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        // Returns any server command, where Bukkit returns only commands of this plug-in.
        return getServer().commands.get(name);
    }

    // Copies the jar's config.yml unless the data folder has one
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try {
            Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            // The jar's config.yml is not set as defaults here, unlike Bukkit.
            config = ConfigurationSection.load(configFile.exists() ? Files.readString(configFile.toPath()) : "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            Files.writeString(configFile.toPath(), getConfig().saveToString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
