/*
 * Stand-in for Minecraft's NbtIo (runtime name class_2507): compressed NBT files (GZIP around a
 * root compound with an empty name), written and read back for real.
 */
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    /** writeCompressed */
    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(10);
            out.writeUTF("");
            nbt.write(out);
        }
    }

    /** readCompressed: a cut or foreign file throws. */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != 10) throw new IOException("not an NBT compound: " + path);
            in.readUTF();
            return (class_2487) class_2520.read((byte) 10, in);
        }
    }
}
