/*
 * Stand-in for Minecraft's NbtElement (runtime name class_2520): a typed NBT value with its binary
 * form. Minecraft is not served by any registry these machines reach.
 */
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte type();

    void write(DataOutput out) throws IOException;

    class_2520 copy();

    /** A byte (1), int (3), long (4) or string (8) value. */
    record Value(byte type, Object value) implements class_2520 {
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case 1 -> out.writeByte((Byte) value);
                case 3 -> out.writeInt((Integer) value);
                case 4 -> out.writeLong((Long) value);
                default -> out.writeUTF((String) value);
            }
        }

        public class_2520 copy() {
            return this;
        }
    }

    /** Reads the payload of an element of the given type, as {@link #write} wrote it. */
    static class_2520 read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return new Value(type, in.readByte());
            case 3: return new Value(type, in.readInt());
            case 4: return new Value(type, in.readLong());
            case 8: return new Value(type, in.readUTF());
            case 9: {
                class_2499 list = new class_2499();
                byte elementType = in.readByte();
                for (int n = in.readInt(); n > 0; n--) list.add(read(elementType, in));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte t; (t = in.readByte()) != 0; ) compound.method_10566(in.readUTF(), read(t, in));
                return compound;
            }
            default: throw new IOException("unknown NBT type " + type);
        }
    }
}
