/*
 * Stand-in for Minecraft's ScreenHandler (runtime name class_1703): an open menu with the stack on
 * the player's cursor.
 */
package net.minecraft;

public class class_1703 {
    private final class_3222 player;
    private class_1799 cursor = class_1799.field_8037;

    public class_1703(class_3222 player) {
        this.player = player;
    }

    /** getCursorStack */
    public class_1799 method_34255() {
        return cursor;
    }

    public void setCursor(class_1799 stack) {
        cursor = stack;
    }

    /** sendContentUpdates */
    public void method_7623() {
        player.client("menu contents re-sent");
    }
}
