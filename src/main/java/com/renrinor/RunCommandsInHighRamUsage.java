/*
 * Plugin entry point. On enable, it reads the config, converts both size strings to megabytes and
 * logs the settings. It then schedules the monitor task every 200 ticks and, if logging is on, the
 * logger task every configured number of seconds. It holds the state both tasks read through
 * casts: the on/off toggle and the executed flag. Four commands toggle the tasks and view or edit
 * the command list, and edits are written back to the config file.
 */
package com.renrinor;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class RunCommandsInHighRamUsage extends JavaPlugin {

    private long ramLimit;
    private long lowerRamLimit;
    private List<String> commands;
    private boolean loggingEnabled;
    private int loggingInterval;
    /**
     * Starts true with each new instance and is never saved, so a toggle made with the command
     * does not persist in the config.
     */
    private boolean isEnabled = true;
    private boolean notifyPlayers;
    private ChatColor messageColor;
    private boolean executeOnce;
    /**
     * Shared with the monitor task, which sets it after running commands and clears it once usage
     * drops to the lower limit.
     */
    private boolean commandsExecuted = false;

    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Load configuration
        loadConfigValues();

        // Log startup message and configuration values
        getLogger().info("RunCommandsInHighRamUsage has been enabled!");
        getLogger().info("RAM limit: " + ramLimit + "MB");
        getLogger().info("Lower RAM limit: " + lowerRamLimit + "MB");
        getLogger().info("Logging enabled: " + loggingEnabled);
        getLogger().info("Logging interval: " + loggingInterval);
        getLogger().info("Notify players: " + notifyPlayers);
        getLogger().info("Message color: " + messageColor);
        getLogger().info("Execute once: " + executeOnce);

        // Schedule RAM monitoring task
        getServer().getScheduler().runTaskTimer(this, new RamMonitorTask(this, ramLimit, lowerRamLimit, commands, notifyPlayers, messageColor, executeOnce), 0L, 200L);

        // Schedule RAM logging task if logging is enabled
        if (loggingEnabled) {
            // The interval is in seconds and is multiplied by 20 to get server ticks, e.g. 60
            // gives 1200 ticks between log lines.
            getServer().getScheduler().runTaskTimer(this, new RamLoggerTask(this), 0L, loggingInterval * 20L);
        }
    }

    @Override
    public void onDisable() {
        // Log shutdown message
        getLogger().info("RunCommandsInHighRamUsage has been disabled!");
    }

    private void loadConfigValues() {
        FileConfiguration config = getConfig();
        String ramLimitStr = config.getString("ram-limit");
        String lowerRamLimitStr = config.getString("lower-ram-limit");
        commands = config.getStringList("commands");
        loggingEnabled = config.getBoolean("logging.enabled");
        loggingInterval = config.getInt("logging.interval");
        notifyPlayers = config.getBoolean("notify-players.enabled");
        // The color name is upper-cased before valueOf, so "yellow" works, and YELLOW is used when
        // the key is absent. A name that matches no ChatColor constant throws
        // IllegalArgumentException.
        messageColor = ChatColor.valueOf(config.getString("notify-players.color", "YELLOW").toUpperCase());
        executeOnce = config.getBoolean("execute-once");

        // Parse RAM limits
        ramLimit = parseRamLimit(ramLimitStr);
        // A missing or malformed limit throws here and aborts onEnable before any task is
        // scheduled.
        lowerRamLimit = parseRamLimit(lowerRamLimitStr);
    }

    /**
     * Case and surrounding spaces are ignored, and GB is multiplied by 1024, e.g. " 2gb " becomes
     * "2GB" and then 2048, while "512 MB" gives 512. A bare number throws, and a non-numeric
     * amount makes parseLong throw NumberFormatException.
     */
    private long parseRamLimit(String ramLimitStr) {
        if (ramLimitStr == null) {
            throw new IllegalArgumentException("RAM limit string cannot be null.");
        }

        ramLimitStr = ramLimitStr.toUpperCase().trim();

        if (ramLimitStr.endsWith("GB")) {
            return Long.parseLong(ramLimitStr.replace("GB", "").trim()) * 1024;
        } else if (ramLimitStr.endsWith("MB")) {
            return Long.parseLong(ramLimitStr.replace("MB", "").trim());
        } else {
            throw new IllegalArgumentException("Invalid RAM limit format. Use 'MB' or 'GB'.");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Command names match case-insensitively. Returning false, as on missing arguments, lets
        // Bukkit show the command's usage text.
        if (command.getName().equalsIgnoreCase("toggleRunCommands")) {
            // Only flips the flag; both scheduled tasks keep running and return early while it is
            // false.
            isEnabled = !isEnabled;
            sender.sendMessage("RunCommandsInHighRamUsage is now " + (isEnabled ? "enabled" : "disabled"));
            return true;
        } else if (command.getName().equalsIgnoreCase("addCommand")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Please specify a command to add.");
                return false;
            }
            // Arguments are rejoined with single spaces, e.g. say, low, ram gives "say low ram".
            String newCommand = String.join(" ", args);
            commands.add(newCommand);
            getConfig().set("commands", commands);
            saveConfig();
            sender.sendMessage(ChatColor.GREEN + "Command added: " + newCommand);
            return true;
        } else if (command.getName().equalsIgnoreCase("removeCommand")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Please specify a command to remove.");
                return false;
            }
            String commandToRemove = String.join(" ", args);
            // Removes only the first exact, case-sensitive match, so each duplicate entry needs
            // its own call.
            if (commands.remove(commandToRemove)) {
                getConfig().set("commands", commands);
                saveConfig();
                sender.sendMessage(ChatColor.GREEN + "Command removed: " + commandToRemove);
            } else {
                sender.sendMessage(ChatColor.RED + "Command not found: " + commandToRemove);
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("listCommands")) {
            sender.sendMessage(ChatColor.YELLOW + "Commands:");
            for (String commandStr : commands) {
                sender.sendMessage(ChatColor.YELLOW + "- " + commandStr);
            }
            return true;
        }
        // Any command name not handled above reports failure to Bukkit.
        return false;
    }

    public boolean isPluginEnabled() {
        return isEnabled;
    }

    public boolean isNotifyPlayersEnabled() {
        return notifyPlayers;
    }

    public ChatColor getMessageColor() {
        return messageColor;
    }

    public boolean isExecuteOnce() {
        return executeOnce;
    }

    public void setCommandsExecuted(boolean commandsExecuted) {
        this.commandsExecuted = commandsExecuted;
    }

    /**
     * Read by the monitor task only when executeOnce is set, to skip repeat runs above the limit.
     */
    public boolean areCommandsExecuted() {
        return commandsExecuted;
    }
}
