/*
 * Stand-in for Minecraft's Formatting (runtime name class_124): the two colours the mod uses.
 */
package net.minecraft;

public enum class_124 {
    /** GREEN */
    field_1077,
    /** RED */
    field_1079;

    public String colour() {
        return this == field_1077 ? "green" : "red";
    }
}
