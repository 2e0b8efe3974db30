/*
 * Stand-in for Minecraft's RegistryWrapper (runtime name class_7225); class_7874 is its
 * WrapperLookup, passed to encoders as a handle.
 */
package net.minecraft;

public interface class_7225 {
    interface class_7874 {}
}
