/*
 * Stand-in for Minecraft's ServerPlayerEntity (runtime name class_3222): an online player with an
 * offline-mode UUID (the same on every server), inventory, ender chest, effects, menus and the
 * items they dropped. What their client is sent is printed and kept in order.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    /** server */
    public final MinecraftServer field_13995;
    private final String name;
    private final UUID uuid;
    private final class_1661 inventory = new class_1661();
    private final class_1730 enderChest = new class_1730();
    private final Map<String, class_1293> effects = new LinkedHashMap<>();
    /** playerScreenHandler */
    public final class_1703 field_7498 = new class_1703(this);
    /** currentScreenHandler */
    public class_1703 field_7512 = field_7498;
    public final List<class_1799> dropped = new ArrayList<>();
    public final List<String> received = new ArrayList<>();
    private boolean removed;

    public class_3222(MinecraftServer server, String name) {
        this.field_13995 = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getNameForScoreboard */
    public String method_5820() {
        return name;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getEnderChestInventory */
    public class_1730 method_7274() {
        return enderChest;
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** removeStatusEffect */
    public boolean method_6016(String effect) {
        return effects.remove(effect) != null;
    }

    /** addStatusEffect */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    /** dropItem */
    public void method_7328(class_1799 stack, boolean retainOwnership) {
        dropped.add(stack);
        System.out.println(name + " dropped " + stack);
    }

    /** isRemoved */
    public boolean method_31481() {
        return removed;
    }

    public void remove() {
        removed = true;
    }

    /** Something this player's client is sent. */
    public void client(String line) {
        received.add(line);
        System.out.println("[client " + name + "] " + line);
    }
}
