/*
 * Loads the RAM-limit plug-in from its compiled classes into the stub Server, with a YAML config
 * in a temporary plugins folder and one player, Alex. Each test calls start, which builds a fresh
 * server and returns the enable output. It then advances the scheduler with ticks, reading only
 * console text printed since the previous read.
 */
package com.renrinor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;

import org.bukkit.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunCommandsInHighRamUsageTest {
    /**
     * Limits of 0MB and 0GB are always exceeded, so the commands fire on the first tick; replacing
     * "true" turns off both logging and notify.
     */
    static final String CONFIG = "ram-limit: 0MB\nlower-ram-limit: 0GB\ncommands: [save-all, say hi]\n"
            + "logging: {enabled: true, interval: 10}\nnotify-players: {enabled: true, color: red}\nexecute-once: false\n";
    /**
     * The stub server prints "Console ran:" for each non-plug-in command, so this is one run of
     * both configured commands.
     */
    static final String RAN = "Console ran: save-all\nConsole ran: say hi\n";

    @TempDir
    Path dir;
    Path config;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;
    /**
     * Held in a field so the 1 GiB array stays reachable across ticks.
     */
    byte[] ballast;

    /** Runs the plug-in from target/classes in the server stand-in. */
    String start(String yaml) throws Exception {
        config = Files.createDirectories(dir.resolve("plugins/RunCommandsInHighRamUsage")).resolve("config.yml");
        if (yaml != null) {
            Files.writeString(config, yaml);
        }
        server = new Server(new PrintStream(output, true, UTF_8), "Alex");
        server.load(new File("target/classes"), dir.toFile());
        return ticks(0);
    }

    String ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        String text = output.toString(UTF_8);
        output.reset();
        return text;
    }

    String command(String line) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        return ticks(0);
    }

    @Test
    void startWritesTheDefaultConfigAndUsesIt() throws Exception {
        // 2GB in the written default is logged as 2 × 1024 = 2048MB.
        assertTrue(start(null).contains("RAM limit: 2048MB") && Files.readString(config).contains("ram-limit: 2GB"));
    }

    @Test
    void highRamRunsTheCommandsAndWarnsPlayersWhenNotifyIsOn() throws Exception {
        start(CONFIG);
        assertTrue(ticks(1).contains(RAN + "Alex: " + ChatColor.RED + "RAM limit exceeded!"));
        start(CONFIG.replace("true", "false"));
        assertTrue(ticks(1).endsWith(RAN));
    }

    @Test
    void executeOnceRunsAgainOnlyAfterUsageFallsToTheLowerLimit() throws Exception {
        System.gc();
        // Heap in use in MB (>> 20 divides by 1,048,576); with 100 used, the limits become 612MB
        // and 356MB, and the 1024 MB array crosses the upper one.
        long used = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 20;
        start(CONFIG.replace("0MB", used + 512 + "MB").replace("0GB", used + 256 + "MB").replace("false", "true"));
        ballast = new byte[1 << 30];
        assertTrue(ticks(1).contains(RAN));
        // Usage stays high, so execute-once must stop repeats.
        assertFalse(ticks(200).contains(RAN));
        ballast = null;
        System.gc();
        assertFalse(ticks(200).contains(RAN));
        ballast = new byte[1 << 30];
        // A new run after falling below the lower limit shows execute-once was rearmed.
        assertTrue(ticks(200).contains(RAN));
    }

    @Test
    void ramLogComesEveryIntervalOnlyWhenLoggingIsOn() throws Exception {
        start(CONFIG);
        // println ends each log line, so the split yields one more piece than there are matches.
        assertEquals(3, ticks(401).split("Current RAM usage: \\d+ MB").length - 1);
        start(CONFIG.replace("true, interval", "false, interval"));
        assertFalse(ticks(401).contains("RAM usage"));
    }

    @Test
    void toggleRunCommandsPausesAndResumesBothTasks() throws Exception {
        start(CONFIG);
        command("toggleRunCommands");
        assertEquals("", ticks(201));
        command("toggleRunCommands");
        assertTrue(ticks(200).matches("(?s).*" + RAN + ".*RAM usage.*"));
    }

    @Test
    void addAndRemoveCommandChangeTheSavedListAndWhatRuns() throws Exception {
        start(CONFIG);
        command("addCommand say bye");
        command("removeCommand save-all");
        assertTrue(Files.readString(config).contains("commands: [say hi, say bye]"));
        assertTrue(ticks(1).contains("\nConsole ran: say hi\nConsole ran: say bye\n"));
        assertEquals(ChatColor.RED + "Command not found: nope\n", command("removeCommand nope"));
        // onCommand returns false without an argument, so the stub appends the plugin.yml usage
        // line.
        assertTrue(command("addCommand").endsWith("add.\n/addCommand <console command>\n"));
    }

    @Test
    void listCommandsListsEachCommand() throws Exception {
        start(CONFIG);
        assertEquals("Commands:\n- save-all\n- say hi\n", command("listCommands").replace(ChatColor.YELLOW.toString(), ""));
    }

    @Test
    void stopLogsTheDisableMessage() throws Exception {
        start(CONFIG);
        server.disable();
        assertTrue(ticks(0).contains("RunCommandsInHighRamUsage has been disabled!"));
    }

    @Test
    void ramLimitIsReadInMbOrGbAndRefusedOtherwise() throws Exception {
        // Quotes, spaces and a lower-case g still parse: 3 × 1024 = 3072MB.
        assertTrue(start(CONFIG.replace("0MB", "' 3 gB '")).contains("RAM limit: 3072MB"));
        assertTrue(start(CONFIG.replace("0MB", "512")).contains("Invalid RAM limit format"));
        // ~ is YAML null.
        assertTrue(start(CONFIG.replace("0MB", "~")).contains("cannot be null"));
    }
}
