/*
 * Stand-in for Minecraft's ItemStack (runtime name class_1799): an item id and a count, encoded to a
 * compound and decoded back.
 */
package net.minecraft;

import java.util.Optional;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799("minecraft:air", 0);

    private final String id;
    private int count;

    public class_1799(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String id() {
        return id;
    }

    public int count() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return count <= 0 || id.equals("minecraft:air");
    }

    /** encode */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", id);
        nbt.method_10569("count", count);
        return nbt;
    }

    /** fromNbt: nothing when the id is missing or the count below 1. */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        if (!(nbt instanceof class_2487 c) || c.method_10558("id").isEmpty() || c.method_10550("count") < 1)
            return Optional.empty();
        return Optional.of(new class_1799(c.method_10558("id"), c.method_10550("count")));
    }

    /** fromNbtOrEmpty */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        return method_57360(registries, nbt).orElse(field_8037);
    }

    @Override
    public String toString() {
        return count + " " + id;
    }
}
