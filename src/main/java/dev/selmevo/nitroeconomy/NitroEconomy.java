/*
 * Starts the economy plugin and keeps player accounts in step with who is online. onEnable saves
 * the default config, loads messages, picks MySQL or SQLite from the config and connects. It then
 * builds the account, currency and request managers before registering commands, so each later
 * step finds its manager already set. The Vault economy service and the PlaceholderAPI expansion
 * are registered only when those plugins are present. As a listener it loads an account on join,
 * unloads it on quit and cancels clicks in top-list inventories, and the getters hand the shared
 * managers to the rest of the plugin.
 */
package dev.selmevo.nitroeconomy;

import dev.selmevo.nitroeconomy.commands.NitroEconomyCommand;
import dev.selmevo.nitroeconomy.currency.CurrencyManager;
import dev.selmevo.nitroeconomy.database.AccountManager;
import dev.selmevo.nitroeconomy.database.DatabaseManager;
import dev.selmevo.nitroeconomy.database.MySQL;
import dev.selmevo.nitroeconomy.database.SQLite;
import dev.selmevo.nitroeconomy.gui.MoneyTopGUI;
import dev.selmevo.nitroeconomy.managers.CommandManager;
import dev.selmevo.nitroeconomy.managers.MessageManager;
import dev.selmevo.nitroeconomy.managers.NitroPlaceholderExpansion;
import dev.selmevo.nitroeconomy.managers.RequestManager;
import dev.selmevo.nitroeconomy.vault.VaultEconomyProvider;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class NitroEconomy extends JavaPlugin implements Listener {

    private DatabaseManager databaseManager;
    private AccountManager accountManager;
    private CurrencyManager currencyManager;
    private MessageManager messageManager;
    private CommandManager commandManager;
    private RequestManager requestManager;

    @Override
    public void onEnable() {
        String version = getDescription().getVersion();
        getLogger().info("");
        getLogger().info("  _   _ _____ ___ ____   ___  ");
        getLogger().info(" | \\ | |_   _|_ _|  _ \\ / _ \\ ");
        getLogger().info(" |  \\| | | |  | || |_) | | | |");
        getLogger().info(" | |\\  | | |  | ||  _ <| |_| |");
        getLogger().info(" |_| \\_| |_| |___|_| \\_\\\\___/ ");
        getLogger().info("  ____ ____ ___ ");
        getLogger().info(" |  __|  __|   |");
        getLogger().info(" | |__| |__| | |");
        getLogger().info(" |____|____|___|    v" + version);
        getLogger().info("");

        // Runs before any config read, so database.type and the other keys have the bundled
        // defaults on first start.
        saveDefaultConfig();
        messageManager = new MessageManager(this);
        messageManager.load();

        // Only the value MYSQL, in any case, selects MySQL. A missing key falls back to SQLITE,
        // and any other value, such as "postgres", also ends up with SQLite.
        if (getConfig().getString("database.type", "SQLITE").equalsIgnoreCase("MYSQL")) {
            databaseManager = new MySQL(this);
        } else {
            databaseManager = new SQLite(this);
        }

        // connect() is called before AccountManager is built, because that manager is handed this
        // database object.
        databaseManager.connect();
        accountManager = new AccountManager(this, databaseManager);
        currencyManager = new CurrencyManager(this);
        currencyManager.loadCurrencies();
        requestManager = new RequestManager(this);

        commandManager = new CommandManager(this);
        commandManager.registerCurrencyCommands();
        commandManager.registerBaseCommands();
        
        // Register /nitroeconomy
        getCommand("nitroeconomy").setExecutor(new NitroEconomyCommand(this));

        // Register VaultEconomyProvider if Vault exists
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
           // At Highest priority this provider is preferred over Economy services registered with
           // a lower priority.
           getServer().getServicesManager().register(Economy.class, new VaultEconomyProvider(this), this, ServicePriority.Highest);
           getLogger().info("Registered Vault Economy Provider successfully.");
        }

        // Listeners are registered only after accountManager is assigned, so onJoin and onQuit
        // never see it null. Players who were already online when the plugin enabled, as after a
        // reload, fire no join event, so their accounts are loaded separately below.
        Bukkit.getPluginManager().registerEvents(this, this);
        
        // Register PlaceholderAPI if exists
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new NitroPlaceholderExpansion(this).register();
            getLogger().info("NitroEconomy PlaceholderAPI expansion registered.");
        }
        
        // Load accounts of players already online
        Bukkit.getOnlinePlayers().forEach(p -> accountManager.loadAccount(p.getUniqueId(), p.getName()));
        
        getLogger().info("NitroEconomy v" + getDescription().getVersion() + " has been enabled.");
    }

    @Override
    public void onDisable() {
        // databaseManager is still null if onEnable stopped before the database type was chosen.
        if (databaseManager != null) {
            databaseManager.disconnect();
        }
        getLogger().info("NitroEconomy disabled.");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        accountManager.loadAccount(event.getPlayer().getUniqueId(), event.getPlayer().getName());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        accountManager.unloadAccount(event.getPlayer().getUniqueId());
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The inventory's holder marks it as the top-list GUI. Cancelling every click there stops
        // items being taken out or moved.
        if (event.getInventory().getHolder() instanceof MoneyTopGUI) {
            event.setCancelled(true);
        }
    }

    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public AccountManager getAccountManager() { return accountManager; }
    public CurrencyManager getCurrencyManager() { return currencyManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public CommandManager getCommandManager() { return commandManager; }
    public RequestManager getRequestManager() { return requestManager; }
}
