/*
 * Stand-in for Minecraft's EnderChestInventory (runtime name class_1730): 27 slots, to and from an
 * NBT list.
 */
package net.minecraft;

import java.util.Arrays;

public class class_1730 {
    private final class_1799[] slots = new class_1799[27];

    public class_1730() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    /** getStack */
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    /** readNbtList: empties the chest, then places each entry at its slot. */
    public void method_7659(class_2499 list, class_7225.class_7874 registries) {
        Arrays.fill(slots, class_1799.field_8037);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10571("Slot") & 0xFF;
            if (slot < slots.length) slots[slot] = class_1799.method_57359(registries, entry);
        }
    }

    /** toNbtList */
    public class_2499 method_7660(class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].method_7960()) continue;
            class_2487 entry = (class_2487) slots[i].method_57358(registries);
            entry.putByte("Slot", (byte) i);
            list.add(entry);
        }
        return list;
    }
}
