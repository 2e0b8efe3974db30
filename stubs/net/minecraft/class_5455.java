/*
 * Stand-in for Minecraft's DynamicRegistryManager (runtime name class_5455). The stand-in items
 * need no registry, so the immutable manager (class_6890) is only a handle.
 */
package net.minecraft;

public interface class_5455 {
    interface class_6890 extends class_7225.class_7874 {}
}
