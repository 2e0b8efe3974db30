/*
 * Stand-in for the dedicated server's start: runs a MinecraftServer named after the current folder
 * and reads console lines on standard input (README.md lists them). A line it does not know is a
 * command typed at the console.
 */
package net.minecraft.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePartyPokemonToPCPacket;
import com.cobblemon.mod.common.net.serverhandling.storage.SwapPCPartyPokemonHandler;
import com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonToPartyHandler;
import com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePartyPokemonToPCHandler;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        // The mod's log lines go where the console's own lines go, in order.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        MinecraftServer server = new MinecraftServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading ends at end of input or at a line that trims to stop, and either way the server
        // is then stopped. Minecraft's dedicated server, by contrast, only stops reading its
        // console at end of input and keeps running.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
        }
        server.stop();
    }

    private static void run(MinecraftServer server, String line) {
        String[] w = line.split("\\s+");
        class_3222 p = w.length > 1 ? server.method_3760().byName(w[1]) : null;
        PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "tick" -> {
                for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) server.tick();
            }
            case "op" -> server.op(w[1]);
            case "leave" -> server.leave(online(p));
            case "inv" -> online(p).method_31548().method_5447(num(w[2]), new class_1799(w[3], num(w[4])));
            case "ender" -> online(p).method_7274().method_5447(num(w[2]), new class_1799(w[3], num(w[4])));
            case "cursor" -> online(p).field_7512.setCursor(new class_1799(w[2], num(w[3])));
            case "hotbar" -> online(p).method_31548().field_7545 = num(w[2]);
            case "effect" -> online(p).method_6092(new class_1293(w[2], num(w[3]), num(w[4])));
            case "party" -> storage.getParty(online(p)).set(new PartyPosition(num(w[2])), new Pokemon(UUID.randomUUID(), w[3]));
            case "pc" -> storage.getPC(online(p)).set(new PCPosition(num(w[2]), num(w[3])), new Pokemon(UUID.randomUUID(), w[4]));
            case "topc" -> {
                PartyPosition from = new PartyPosition(num(w[2]));
                MovePartyPokemonToPCHandler.INSTANCE.handle(new MovePartyPokemonToPCPacket(
                        id(storage.getParty(online(p)).get(from)), from, new PCPosition(num(w[3]), num(w[4]))), server, p);
            }
            case "toparty" -> {
                PCPosition from = new PCPosition(num(w[2]), num(w[3]));
                MovePCPokemonToPartyHandler.INSTANCE.handle(new MovePCPokemonToPartyPacket(
                        id(storage.getPC(online(p)).get(from)), from, new PartyPosition(num(w[4]))), server, p);
            }
            case "swap" -> {
                PartyPosition partyPos = new PartyPosition(num(w[2]));
                PCPosition pcPos = new PCPosition(num(w[3]), num(w[4]));
                SwapPCPartyPokemonHandler.INSTANCE.handle(new SwapPCPartyPokemonPacket(
                        id(storage.getParty(online(p)).get(partyPos)), partyPos, id(storage.getPC(p).get(pcPos)), pcPos), server, p);
            }
            case "show" -> show(online(p), storage);
            case "as" -> server.command(online(p), line.split("\\s+", 3)[2]);
            default -> server.command(null, line);
        }
    }

    private static void show(class_3222 p, PokemonStoreManager storage) {
        List<String> inv = new ArrayList<>();
        for (int i = 0; i < p.method_31548().method_5439(); i++)
            if (!p.method_31548().method_5438(i).method_7960()) inv.add(i + "=" + p.method_31548().method_5438(i));
        List<String> ender = new ArrayList<>();
        for (int i = 0; i < 27; i++)
            if (!p.method_7274().method_5438(i).method_7960()) ender.add(i + "=" + p.method_7274().method_5438(i));
        System.out.println(p.method_5820() + " inventory " + inv + " hotbar=" + p.method_31548().field_7545);
        System.out.println(p.method_5820() + " ender chest " + ender);
        System.out.println(p.method_5820() + " effects " + p.method_6026() + " cursor=" + p.field_7512.method_34255()
                + " dropped " + p.dropped);
        System.out.println(p.method_5820() + " party " + list(storage.getParty(p)));
        System.out.println(p.method_5820() + " pc " + list(storage.getPC(p)));
    }

    private static List<Pokemon> list(Iterable<Pokemon> store) {
        List<Pokemon> out = new ArrayList<>();
        store.forEach(out::add);
        return out;
    }

    private static class_3222 online(class_3222 player) {
        if (player == null) throw new IllegalArgumentException("no such player online");
        return player;
    }

    private static UUID id(Pokemon pokemon) {
        return pokemon == null ? null : pokemon.getUuid();
    }

    private static int num(String word) {
        return Integer.parseInt(word);
    }
}
