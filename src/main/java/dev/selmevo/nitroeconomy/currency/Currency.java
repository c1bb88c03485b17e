/*
 * Holds one currency's name, symbol, display prefix and command aliases, and writes them to a YAML
 * file under the keys Name, Symbol, Prefix and Command_Aliases, the same keys CurrencyManager
 * reads back when loading.
 */
package dev.selmevo.nitroeconomy.currency;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Currency {
	private final String name;
    private String symbol;
    private String prefix;
    private List<String> commandAliases;

    public Currency(String name, String symbol, String prefix, List<String> commandAliases) {
        this.name = name;
        this.symbol = symbol;
        this.prefix = prefix;
        // A null alias list becomes an empty list, so getCommandAliases never returns null; a
        // non-null list is kept as given rather than copied here.
        this.commandAliases = commandAliases != null ? commandAliases : new ArrayList<>();
    }

    public String getName() { return name; }
    public String getSymbol() { return symbol; }
    public String getPrefix() { return prefix; }
    public List<String> getCommandAliases() { return commandAliases; }

    public void save(File file) {
        // Loading the file first keeps any other keys already in it, since only these four are
        // overwritten before saving.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("Name", name);
        config.set("Symbol", symbol);
        config.set("Prefix", prefix);
        config.set("Command_Aliases", commandAliases);
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        }
    }
}
