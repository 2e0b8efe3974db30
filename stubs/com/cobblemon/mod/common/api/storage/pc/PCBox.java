/*
 * Stand-in for Cobblemon's PCBox: a box of a PC, with its number.
 */
package com.cobblemon.mod.common.api.storage.pc;

public record PCBox(int number) {
    public int getBoxNumber() {
        return number;
    }
}
