/*
 * Loads messages.yml and turns its keys into display text. get puts the config's prefix in front,
 * getNoPrefix does not, and both translate & colour codes. load must run before either of them is
 * used, and again to pick up edits to the file.
 */
package dev.selmevo.nitroeconomy.managers;

import dev.selmevo.nitroeconomy.NitroEconomy;

import java.io.File;
import java.util.Locale;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * The texts of messages.yml, coloured, with the config's prefix in front where asked.
 */
public class MessageManager {

    private final NitroEconomy plugin;
    private FileConfiguration messages;

    public MessageManager(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the jar's messages.yml into the data folder when it is missing, then reads the file
     * there, so an edited file shows after /neco reload.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A key missing from messages.yml gives the key itself.
     */
    public String get(String key) {
        // The prefix is joined on before colouring, so its & codes are translated too. The default
        // prefix &8» &7 becomes §8» §7.
        return color(plugin.getConfig().getString("prefix", "&8» &7") + messages.getString(key, key));
    }

    public String getNoPrefix(String key) {
        return color(messages.getString(key, key));
    }

    /**
     * Grouped, with two decimals: 1234.5 gives "1,234.50".
     */
    public String formatBalance(double amount) {
        // Locale.US fixes comma grouping and a dot decimal, whatever the server's locale is.
        return String.format(Locale.US, "%,.2f", amount);
    }

    public void sendMessage(Player player, String text) {
        player.sendMessage(text);
    }

    /**
     * Turns & colour codes, such as &a, into § codes. An & before any other character stays.
     */
    public static String color(String text) {
        // The character class covers 0-9, a-f, k-o and r in either case. For example, &Lx becomes
        // §Lx, while &z stays as written.
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
