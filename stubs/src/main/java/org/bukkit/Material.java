// Stands in for the server's API: a few item materials.
package org.bukkit;

public enum Material {
    ARROW, DIAMOND_SWORD, GOLDEN_APPLE
}
