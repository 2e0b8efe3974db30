/*
 * Stand-in for Minecraft's StatusEffectInstance (runtime name class_1293): an effect id, its
 * duration in ticks and its amplifier, to and from a compound.
 */
package net.minecraft;

public final class class_1293 {
    private final String id;
    private final int duration;
    private final int amplifier;

    public class_1293(String id, int duration, int amplifier) {
        this.id = id;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1293(class_1293 other) {
        this(other.id, other.duration, other.amplifier);
    }

    /** getEffectType */
    public String method_5579() {
        return id;
    }

    /** writeNbt */
    public class_2520 method_5582() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", id);
        nbt.method_10569("duration", duration);
        nbt.method_10569("amplifier", amplifier);
        return nbt;
    }

    /** fromNbt: null without an id. */
    public static class_1293 method_5583(class_2487 nbt) {
        String id = nbt.method_10558("id");
        return id.isEmpty() ? null : new class_1293(id, nbt.method_10550("duration"), nbt.method_10550("amplifier"));
    }

    @Override
    public String toString() {
        return id + " " + duration + "t x" + (amplifier + 1);
    }
}
