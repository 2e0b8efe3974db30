/*
 * Stand-in for Cobblemon's PCPosition: a box and a slot in it, 0 to 29.
 */
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.StorePosition;

public record PCPosition(int box, int slot) implements StorePosition {
    public int getBox() {
        return box;
    }

    public int getSlot() {
        return slot;
    }
}
