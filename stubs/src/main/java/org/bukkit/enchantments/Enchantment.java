// Stands in for the server's API: a few enchantments with their normal maximum levels.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS(5), UNBREAKING(3);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values()) {
            if (enchantment.name().equals(name)) return enchantment;
        }
        return null;
    }
}
