// Stand-in for a Bukkit server (see README): a console host for one plug-in.
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.logging.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final PrintStream out;
    final CommandSender console;
    final List<Player> players = new ArrayList<>();
    private Map<String, Map<String, String>> commands = Map.of();
    private JavaPlugin plugin;
    private long tick;

    public Server(PrintStream out, String... players) {
        this.out = out;
        console = out::println;
        for (String name : players) {
            this.players.add(message -> out.println(name + ": " + message));
        }
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(System.out, true, UTF_8), Arrays.copyOfRange(args, 1, args.length));
        server.load(new File(args[0]), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            while (in.ready()) {
                server.dispatchCommand(server.console, in.readLine());
            }
            server.tick();
            Thread.sleep(50);
        }
    }

    /** Enables the plug-in in jar, with its data in dir/plugins/NAME. */
    @SuppressWarnings("unchecked")
    public void load(File jar, File dir) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        String name = (String) description.get("name");
        JavaPlugin loaded = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        loaded.init(this, new File(dir, "plugins/" + name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
        });
        try {
            loaded.onEnable();
            plugin = loaded;
            commands = (Map<String, Map<String, String>>) description.get("commands");
        } catch (RuntimeException e) {
            out.println("Could not enable " + name + ": " + e);
        }
    }

    public void tick() {
        tasks.forEach((task, timing) -> {
            if (tick == timing[0]) {
                timing[0] += timing[1];
                task.run();
            }
        });
        tick++;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        if (words[0].equalsIgnoreCase("stop")) {
            disable();
            System.exit(0);
        }
        for (String name : commands.keySet()) {
            if (name.equalsIgnoreCase(words[0])) {
                if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                    // Usage is sent verbatim, where Bukkit would first replace <command> with the
                    // label.
                    sender.sendMessage(commands.get(name).get("usage"));
                }
                return true;
            }
        }
        // Lines naming no plug-in command are only echoed, never executed as in Bukkit.
        out.println("Console ran: " + commandLine);
        return true;
    }

    public void disable() {
        if (plugin != null) {
            plugin.onDisable();
        }
    }

    /**
     * Returns the server as its own scheduler instead of a BukkitScheduler.
     */
    public Server getScheduler() {
        return this;
    }

    /**
     * The owner is ignored and nothing is returned, where Bukkit returns a BukkitTask.
     */
    public void runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + delay, Math.max(1, period)});
    }
}
