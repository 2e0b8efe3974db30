/*
 * Stand-in for Minecraft's NbtList (runtime name class_2499): a list of NBT elements of one type.
 */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    public byte type() {
        return 9;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(isEmpty() ? 0 : get(0).type());
        out.writeInt(size());
        for (class_2520 e : this) e.write(out);
    }

    public class_2520 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 e : this) copy.add(e.copy());
        return copy;
    }

    /** getCompound: the compound at i, or an empty one. */
    public class_2487 method_10602(int i) {
        return get(i) instanceof class_2487 c ? c : new class_2487();
    }
}
