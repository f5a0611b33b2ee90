// Stands in for the server's API: the items a player holds.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public class PlayerInventory {
    private final String owner;
    private final List<ItemStack> contents = new ArrayList<>();

    public PlayerInventory(String owner) {
        this.owner = owner;
    }

    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            // Appends each item with no stacking or slot limit, unlike Bukkit.
            contents.add(item);
            Bukkit.getServer().log(owner + " gets item " + item);
        }
    }

    public List<ItemStack> getContents() {
        return contents;
    }
}
