// Stand-in for a Paper server: a small console server that loads one plug-in jar as a server does,
// with stand-in plug-ins named Vault and PlaceholderAPI beside it, and runs console lines against
// it. It does the host's part and no more; the README lists its console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, BukkitScheduler {
    private final File workDir;
    private final File pluginJar;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final CommandMap commandMap = new CommandMap();
    /** Online players by lower-case name, in the order they joined. */
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    /** The permissions that plugin.yml gives every player. */
    private final Set<String> defaultPermissions = new HashSet<>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Stand-in scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { out.println("[Console] " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;

    public StandInServer(File workDir, File pluginJar, PrintStream out) {
        this.workDir = workDir;
        this.pluginJar = pluginJar;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.println(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /** Usage: java -jar stand-in-server.jar PLUGIN.jar, then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        // CompletableFuture.runAsync uses the common pool only when that has two threads or more,
        // and the server waits for that pool after each line.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
        StandInServer server = new StandInServer(new File("."), new File(args[0]), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
            // each line has run
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the jar's main class in its own class loader, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[]{pluginJar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(pluginJar + " has no plugin.yml");
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        description.getCommands().forEach((name, settings) -> {
            Object aliases = settings == null ? null : settings.get("aliases");
            commandMap.register(description.getName(), new PluginCommand(name, aliases instanceof List ? (List<String>) aliases : List.of()));
        });
        description.getPermissions().forEach((name, settings) -> {
            if (settings != null && Boolean.TRUE.equals(settings.get("default"))) defaultPermissions.add(name);
        });
        pluginManager.addPlugin(() -> "Vault");
        pluginManager.addPlugin(() -> "PlaceholderAPI");
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workDir, "plugins/" + description.getName()));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        settle();
    }

    /** Ends the scheduled tasks and disables the plug-in. */
    public void stop() {
        // Tasks are cut off here before onDisable runs, while Bukkit disables the plug-in first
        // and cancels its tasks afterwards.
        scheduler.shutdownNow();
        settle();
        plugin.setEnabled(false);
    }

    /** Runs one console line and waits for the plug-in's async work; false for "stop". */
    public boolean run(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "stop" -> { return false; }
                case "" -> { return true; }
                case "join" -> join(rest);
                case "quit" -> quit(rest);
                case "op" -> { ops.add(rest.toLowerCase()); out.println("Made " + rest + " a server operator"); }
                case "deop" -> { ops.remove(rest.toLowerCase()); out.println("Made " + rest + " no longer a server operator"); }
                case "as" -> {
                    String[] as = rest.split(" ", 2);
                    dispatch(player(as[0]), as[1]);
                }
                case "tab" -> tab(rest);
                case "click" -> click(rest.split(" "));
                case "vault" -> vault(rest.split(" "));
                case "papi" -> {
                    String[] papi = rest.split(" ", 2);
                    out.println("[PAPI] " + PlaceholderAPI.setPlaceholders(offlinePlayer(papi[0]), papi[1]));
                }
                default -> dispatch(console, line);
            }
        } catch (RuntimeException e) {
            out.println("Error in \"" + line + "\": " + e);
            e.printStackTrace();
        }
        settle();
        return true;
    }

    /** Waits until the common pool, where CompletableFuture.runAsync runs, has no work left. */
    private void settle() {
        ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
    }

    private void join(String name) {
        StandInPlayer player = new StandInPlayer(name);
        // A second join under a name already online replaces that player here with no quit event,
        // where Paper ends the earlier session first.
        online.put(name.toLowerCase(), player);
        out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        StandInPlayer player = player(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(name.toLowerCase());
        out.println(name + " left the game");
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** The online player of that name, else one that is known by name alone. */
    private OfflinePlayer offlinePlayer(String name) {
        StandInPlayer player = online.get(name.toLowerCase());
        return player != null ? player : new StandInPlayer(name);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").trim().split("\\s+");
        Command command = commandMap.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** "tab [as NAME] LINE": the completer's suggestions for the last word of LINE. */
    private void tab(String rest) {
        CommandSender sender = console;
        if (rest.startsWith("as ")) {
            String[] as = rest.split(" ", 3);
            sender = player(as[1]);
            rest = as.length > 2 ? as[2] : "";
        }
        String[] parts = rest.replaceFirst("^/", "").split(" ", -1);
        Command command = commandMap.getCommand(parts[0]);
        if (command == null || parts.length < 2) {
            out.println("[Tab] ");
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> suggestions = command.tabComplete(sender, parts[0], args);
        if (suggestions == null) {
            suggestions = new ArrayList<>();
            for (StandInPlayer player : online.values()) {
                if (player.getName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) suggestions.add(player.getName());
            }
        }
        out.println("[Tab] " + String.join(", ", suggestions));
    }

    /** "click NAME SLOT" in the inventory NAME has open, or their own. */
    private void click(String[] args) {
        StandInPlayer player = player(args[0]);
        Inventory inventory = player.open != null ? player.open : new Inventory(null, 36, "Inventory");
        InventoryClickEvent event = new InventoryClickEvent(inventory);
        pluginManager.callEvent(event);
        out.println("[" + player.getName() + "] click on slot " + args[1] + (event.isCancelled() ? " cancelled" : " not cancelled"));
    }

    /** "vault balance|has|deposit|withdraw NAME [AMOUNT]" through the registered Economy. */
    private void vault(String[] args) {
        Economy economy = servicesManager.load(Economy.class);
        if (economy == null) {
            out.println("[Vault] no economy provider registered");
            return;
        }
        OfflinePlayer player = offlinePlayer(args[1]);
        double amount = args.length > 2 ? Double.parseDouble(args[2]) : 0;
        switch (args[0]) {
            case "balance" -> out.println("[Vault] balance of " + args[1] + ": " + economy.getBalance(player));
            case "has" -> out.println("[Vault] " + args[1] + " has " + amount + ": " + economy.has(player, amount));
            case "deposit", "withdraw" -> {
                EconomyResponse r = args[0].equals("deposit") ? economy.depositPlayer(player, amount) : economy.withdrawPlayer(player, amount);
                out.println("[Vault] " + args[0] + " success=" + r.transactionSuccess() + " amount=" + r.amount + " balance=" + r.balance + " error=" + r.errorMessage);
            }
            default -> out.println("[Vault] unknown: " + args[0]);
        }
    }

    private boolean hasPermission(String name, String permission) {
        // Ops here hold every permission, even one whose plugin.yml default is false or not op,
        // and others hold only those whose default is true; Bukkit withholds such permissions from
        // ops and gives not-op ones to everyone else.
        return ops.contains(name.toLowerCase()) || defaultPermissions.contains(permission);
    }

    @Override public String getVersion() { return "Stand-in 1.0 (for Paper)"; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public CommandMap getCommandMap() { return commandMap; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return online.values(); }
    @Override public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin owner, Runnable task, long delay, long period) {
        // One daemon thread runs every task here, so tasks never overlap, and a period of zero or
        // less makes scheduleAtFixedRate throw IllegalArgumentException; Bukkit runs async tasks
        // on a pool, and its scheduler turns a period of 0 into one tick and one below -1 into a
        // single run.
        scheduler.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }

    /** A player with the UUID that offline mode gives their name. */
    private class StandInPlayer implements Player {
        private final String name;
        private final UUID id;
        private Inventory open;

        StandInPlayer(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override public UUID getUniqueId() { return id; }
        @Override public String getName() { return name; }
        @Override public void sendMessage(String message) { out.println("[" + name + "] " + message); }
        @Override public boolean hasPermission(String permission) { return StandInServer.this.hasPermission(name, permission); }

        /** Prints the title and each filled slot: item type, name and lore. */
        @Override
        public void openInventory(Inventory inventory) {
            // Unlike Bukkit, no InventoryCloseEvent fires for an inventory already open and no
            // InventoryOpenEvent fires.
            open = inventory;
            out.println("[" + name + "] opened inventory: " + inventory.getTitle());
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item == null) continue;
                List<String> lore = item.getItemMeta().getLore();
                out.println("[" + name + "]   slot " + slot + ": " + item.getType() + " " + item.getItemMeta().getDisplayName() + (lore.isEmpty() ? "" : " " + lore));
            }
        }
    }
}
