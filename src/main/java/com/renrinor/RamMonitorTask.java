/*
 * Compares heap use with two thresholds on each run. At or above the upper one, it dispatches
 * every configured command as the console, can message all online players, and marks the plugin's
 * executed flag. At or below the lower one, it clears that flag. With executeOnce set, the flag,
 * which lives on the plugin, blocks repeat runs until usage has fallen to the lower limit.
 */
package com.renrinor;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class RamMonitorTask implements Runnable {
    private final Plugin plugin;
    private final long ramLimitMB;
    private final long lowerRamLimitMB;
    /**
     * This is the plugin's own list object, so commands added or removed in game take effect on
     * the next run.
     */
    private final List<String> commands;
    private final boolean notifyPlayers;
    private final ChatColor messageColor;
    private final boolean executeOnce;

    public RamMonitorTask(Plugin plugin, long ramLimitMB, long lowerRamLimitMB, List<String> commands, boolean notifyPlayers, ChatColor messageColor, boolean executeOnce) {
        this.plugin = plugin;
        this.ramLimitMB = ramLimitMB;
        this.lowerRamLimitMB = lowerRamLimitMB;
        this.commands = commands;
        this.notifyPlayers = notifyPlayers;
        this.messageColor = messageColor;
        this.executeOnce = executeOnce;
    }

    @Override
    public void run() {
        if (!((RunCommandsInHighRamUsage) plugin).isPluginEnabled()) {
            return;
        }

        long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);

        // Usage between the two limits leaves the flag unchanged; e.g. with limits 4096 and 3072,
        // a reading of 3500 MB neither runs commands nor re-arms them.
        if (usedMemory >= ramLimitMB) {
            if (executeOnce && ((RunCommandsInHighRamUsage) plugin).areCommandsExecuted()) {
                return;
            }

            plugin.getLogger().warning("RAM limit exceeded! Executing commands...");
            for (String command : commands) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            }
            if (notifyPlayers) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendMessage(messageColor + "RAM limit exceeded! Executing commands...");
                }
            }
            ((RunCommandsInHighRamUsage) plugin).setCommandsExecuted(true);
        } else if (usedMemory <= lowerRamLimitMB) {
            // Reset the state if the RAM usage is below the lower limit
            ((RunCommandsInHighRamUsage) plugin).setCommandsExecuted(false);
        }
    }
}
