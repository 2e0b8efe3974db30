/*
 * Stand-in for Minecraft's PlayerInventory (runtime name class_1661): 36 main slots, 4 armour slots
 * (36-39) and the off hand (40), with the selected hotbar slot.
 */
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private static final int MAX_STACK = 64;
    private final class_1799[] slots = new class_1799[41];
    /** selectedSlot */
    public int field_7545;

    public class_1661() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    /** size */
    public int method_5439() {
        return slots.length;
    }

    /** getStack */
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    /** writeNbt: each stack with its vanilla slot number (0-35, armour 100-103, off hand 150). */
    public class_2499 method_7384(class_2499 list) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].method_7960()) continue;
            class_2487 entry = (class_2487) slots[i].method_57358(null);
            entry.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            list.add(entry);
        }
        return list;
    }

    /**
     * insertStack: tops up stacks of the same item, then fills empty main slots, lowering the
     * stack's count by what it placed. True when all of it was placed.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 36 && !stack.method_7960(); i++) {
                class_1799 s = slots[i];
                boolean match = pass == 0 ? !s.method_7960() && s.id().equals(stack.id()) : s.method_7960();
                if (!match) continue;
                int n = Math.min(stack.count(), MAX_STACK - (pass == 0 ? s.count() : 0));
                if (pass == 0) s.setCount(s.count() + n);
                else slots[i] = new class_1799(stack.id(), n);
                stack.setCount(stack.count() - n);
            }
        }
        return stack.method_7960();
    }
}
