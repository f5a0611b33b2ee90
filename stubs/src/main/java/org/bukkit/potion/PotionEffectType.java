// Stands in for the server's API: a few potion effect types.
package org.bukkit.potion;

public enum PotionEffectType {
    REGENERATION, SPEED, STRENGTH, WEAKNESS;

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equals(name)) return type;
        }
        return null;
    }
}
