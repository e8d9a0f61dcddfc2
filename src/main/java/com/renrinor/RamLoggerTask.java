/*
 * Logs the JVM's current heap use in whole megabytes each time it runs, but does nothing while the
 * plugin's toggle is off.
 */
package com.renrinor;

import org.bukkit.plugin.Plugin;

public class RamLoggerTask implements Runnable {
    private final Plugin plugin;

    public RamLoggerTask(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (!((RunCommandsInHighRamUsage) plugin).isPluginEnabled()) {
            return;
        }

        // Allocated heap minus its free part, truncated by integer division, e.g. 1,572,864 bytes
        // gives 1 MB.
        long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
        plugin.getLogger().info("Current RAM usage: " + usedMemory + " MB");
    }
}
