/*
 * Keeps the known currencies in memory, keyed by lowercased name. loadCurrencies fills the map
 * from the .yml files in the plugin's currencies folder, and createCurrency writes a new file and
 * adds its entry. The map starts empty, so loadCurrencies must run before lookups; calling it
 * again clears the map and rebuilds it from disk. Lookups through getCurrency ignore case.
 */
package dev.selmevo.nitroeconomy.currency;

import dev.selmevo.nitroeconomy.NitroEconomy;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CurrencyManager {
	private final NitroEconomy plugin;
    /**
     * Keys are always the lowercased currency name, which is what getCurrency and createCurrency
     * look up.
     */
    private final Map<String, Currency> currencies = new HashMap<>();

    public CurrencyManager(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    public void loadCurrencies() {
        currencies.clear();
        File folder = new File(plugin.getDataFolder(), "currencies");
        if (!folder.exists()) folder.mkdirs();

        // listFiles gives null when the folder cannot be read, and that case is handled like an
        // empty folder.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null || files.length == 0) {
            // Create default currency if empty
            File defaultFile = new File(folder, "money.yml");
            // The default is saved and then read back from disk by the loop below, which replaces
            // this map entry under the same key money.
            Currency defaultCurrency = new Currency("money", "$", "Money", List.of("money", "balance"));
            defaultCurrency.save(defaultFile);
            currencies.put("money", defaultCurrency);
            files = new File[]{defaultFile};
        }

        for (File file : files) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            // Missing keys fall back: the name to the file name without .yml, the symbol to $, and
            // the prefix to the name. Two files whose names differ only in case leave only the
            // later one in the map.
            String name = config.getString("Name", file.getName().replace(".yml", ""));
            String symbol = config.getString("Symbol", "$");
            String prefix = config.getString("Prefix", name);
            List<String> aliases = config.getStringList("Command_Aliases");
            // With no aliases listed, the lowercased name becomes the only alias, so Name Gems
            // gives the alias gems.
            if (aliases.isEmpty()) aliases.add(name.toLowerCase());

            Currency currency = new Currency(name, symbol, prefix, aliases);
            currencies.put(name.toLowerCase(), currency);
        }
    }

    public Currency getCurrency(String name) {
        if (name == null) return null;
        return currencies.get(name.toLowerCase());
    }

    public Collection<Currency> getCurrencies() {
        return currencies.values();
    }

    public Currency createCurrency(String name, String symbol) {
        // Returns null when a currency of that name already exists, ignoring case; otherwise the
        // name also serves as prefix and its lowercased form as the only alias.
        if (currencies.containsKey(name.toLowerCase())) return null;
        Currency currency = new Currency(name, symbol, name, List.of(name.toLowerCase()));
        // The file name is lowercased, so the currency Gems is stored in gems.yml.
        File file = new File(plugin.getDataFolder() + "/currencies", name.toLowerCase() + ".yml");
        currency.save(file);
        currencies.put(name.toLowerCase(), currency);
        return currency;
    }
}
