/*
 * Stand-in for Minecraft's NbtSizeTracker (runtime name class_2505). Only the unlimited tracker is
 * asked for, so it holds nothing.
 */
package net.minecraft;

public final class class_2505 {
    /** ofUnlimitedBytes */
    public static class_2505 method_53898() {
        return new class_2505();
    }
}
