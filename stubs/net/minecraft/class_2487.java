/*
 * Stand-in for Minecraft's NbtCompound (runtime name class_2487): named, typed values that compare
 * by content.
 */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte type() {
        return 10;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().type());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    public class_2520 copy() {
        return method_10553();
    }

    /** copy */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    /** put */
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    public void putByte(String key, byte value) {
        entries.put(key, new Value((byte) 1, value));
    }

    /** putInt */
    public void method_10569(String key, int value) {
        entries.put(key, new Value((byte) 3, value));
    }

    /** putLong */
    public void method_10544(String key, long value) {
        entries.put(key, new Value((byte) 4, value));
    }

    /** putString */
    public void method_10582(String key, String value) {
        entries.put(key, new Value((byte) 8, value));
    }

    /** putBoolean */
    public void method_10556(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    /** get */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains(key, type) */
    public boolean method_10573(String key, int type) {
        // Only an exact type id matches here. Minecraft's compound also takes 99 to mean any
        // numeric type, which in this stub matches nothing.
        class_2520 e = entries.get(key);
        return e != null && e.type() == type;
    }

    /** remove */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** getList: the list when its elements have the given type, else an empty list. */
    public class_2499 method_10554(String key, int elementType) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.get(0).type() == elementType))
            return list;
        return new class_2499();
    }

    /** getString */
    public String method_10558(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof String s ? s : "";
    }

    /** getInt */
    public int method_10550(String key) {
        return number(key).intValue();
    }

    /** getByte */
    public byte method_10571(String key) {
        return number(key).byteValue();
    }

    /** getBoolean */
    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    private Number number(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && entries.equals(c.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
