// Stands in for the server's API: an item's enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        // Returns true even when the level is unchanged; Bukkit returns true only if the meta
        // changed.
        enchants.put(enchantment, level);
        return true;
    }

    @Override
    public String toString() {
        return enchants.isEmpty() ? "" : " " + enchants;
    }
}
