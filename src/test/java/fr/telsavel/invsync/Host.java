package fr.telsavel.invsync;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The one stand-in server of the test JVM: the mod is loaded once, as the host loads it. */
final class Host {
    static final MinecraftServer SERVER = new MinecraftServer();
    static final Path INV = Path.of("/home/cobblemon/shared/invsync");
    static final Path POKE = Path.of("/home/cobblemon/shared/pokesync");
    /** This server's name, as the mod reads it from the working folder. */
    static final String SELF = Path.of("").toAbsolutePath().getFileName().toString();

    private Host() {}

    /** A player who joins with the given inventory file, or none, and no Pokémon files. */
    static class_3222 join(String name, class_2487 file) throws IOException {
        UUID id = new class_3222(SERVER, name).method_5667();
        Files.deleteIfExists(INV.resolve(id + ".dat"));
        if (Files.isDirectory(POKE.resolve(id.toString()))) {
            try (Stream<Path> files = Files.walk(POKE.resolve(id.toString()))) {
                for (Path f : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
            }
        }
        if (file != null) write(INV.resolve(id + ".dat"), file);
        return SERVER.join(name);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) SERVER.tick();
    }

    static Path file(class_3222 player) {
        return INV.resolve(player.method_5667() + ".dat");
    }

    static class_2487 read(Path file) throws IOException {
        return class_2507.method_30613(file, class_2505.method_53898());
    }

    static void write(Path file, class_2487 nbt) throws IOException {
        Files.createDirectories(file.getParent());
        class_2507.method_30614(nbt, file);
    }
}
