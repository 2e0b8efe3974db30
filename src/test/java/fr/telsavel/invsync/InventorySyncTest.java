/*
 * Drives the shared inventory file through a player's stay, using the host server's ticks to reach
 * each stage of its life. Each test builds a file with the file and stack helpers and joins a
 * player through Host. It then ticks a set number of times and checks two things: the player's
 * inventory, and the owner and released flags that end up on disk. Together the tests pin the
 * timing (applied on the fifth tick, taken over at the 200th) and which events write the file or
 * leave it alone.
 */
package fr.telsavel.invsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 5 and 10: the shared inventory file, claimed, applied, saved and released. */
class InventorySyncTest {
    /**
     * Builds one inventory entry with an item id, a count and the file slot it belongs in; the
     * slot is narrowed to a byte, so numbers up to 127 keep their value.
     */
    private static class_2487 stack(int slot, String id, int count) {
        class_2487 entry = new class_2487();
        entry.method_10582("id", id);
        entry.method_10569("count", count);
        entry.putByte("Slot", (byte) slot);
        return entry;
    }

    /**
     * Builds a whole shared file: the given entries under "inv", plus the owner name and the
     * released flag that decide whether this server may apply the file at once.
     */
    private static class_2487 file(String owner, boolean released, class_2487... inv) {
        class_2487 data = new class_2487();
        class_2499 list = new class_2499();
        list.addAll(List.of(inv));
        data.method_10566("inv", list);
        data.method_10582("owner", owner);
        data.method_10556("released", released);
        return data;
    }

    /**
     * Reads a slot as "count id" text, so each assertion compares one string instead of item and
     * count apart.
     */
    private static String at(class_3222 p, int slot) {
        return p.method_31548().method_5438(slot).toString();
    }

    /**
     * The party dump sits in the player's own folder under the Pokémon root, next to pc.dat.
     */
    private static Path partyFile(class_3222 p) {
        return Host.POKE.resolve(p.method_5667() + "/party.dat");
    }

    @Test
    void aReleasedFileIsAppliedFromTheFifthTickThenClaimed() throws IOException {
        // Two entries name slot 0, so the dirt has to move: the asserts show it landing in slot 1,
        // the first free one. File slots 102 and 150 end in inventory slots 38 and 40, and the
        // cursor apple lands in slot 2.
        class_2487 data = file("elsewhere", true, stack(0, "minecraft:stone", 12), stack(102, "minecraft:iron_chestplate", 1),
                stack(150, "minecraft:shield", 1), stack(0, "minecraft:dirt", 3), stack(7, "", 0));
        data.method_10569("sel", 4);
        class_2499 ender = new class_2499();
        ender.add(stack(3, "minecraft:diamond", 5));
        data.method_10566("ender", ender);
        class_2499 effects = new class_2499();
        effects.add(new class_1293("minecraft:speed", 600, 1).method_5582());
        data.method_10566("eff", effects);
        data.method_10566("cursor", new class_1799("minecraft:apple", 2).method_57358(null));
        class_3222 p = Host.join("InvApply", data);
        // The local poison effect must not survive: the effect list asserted after the apply holds
        // only the speed effect read from the file.
        p.method_6092(new class_1293("minecraft:poison", 100, 0));

        // A released file is not touched during the first four ticks, so slot 0 is still empty;
        // the fifth tick applies it.
        Host.ticks(4);
        assertTrue(p.method_31548().method_5438(0).method_7960());
        Host.ticks(1);
        assertEquals("12 minecraft:stone", at(p, 0));
        assertEquals("3 minecraft:dirt", at(p, 1));
        assertEquals("2 minecraft:apple", at(p, 2));
        assertEquals("1 minecraft:iron_chestplate", at(p, 38));
        assertEquals("1 minecraft:shield", at(p, 40));
        assertEquals(4, p.method_31548().field_7545);
        assertEquals("5 minecraft:diamond", p.method_7274().method_5438(3).toString());
        // Amplifier 1 shows as "x2", and 600 is the duration in ticks, both carried over from the
        // file unchanged.
        assertEquals("[minecraft:speed 600t x2]", p.method_6026().toString());
        class_2487 claimed = Host.read(Host.file(p));
        assertEquals(Host.SELF, claimed.method_10558("owner"));
        assertFalse(claimed.method_10577("released"));
        // The claim rewrites the file in place: owner becomes this server, released is cleared,
        // and a "v" field is written and checked as 4.
        assertEquals(4, claimed.method_10550("v"));
    }

    @Test
    void aFailedClaimWriteIsRetriedWithoutApplyingTheFileAgain() throws IOException {
        // Filling all 36 entries with full stone stacks leaves no room for the cursor apple, so
        // applying the file once drops exactly one apple.
        class_2487[] full = new class_2487[36];
        for (int i = 0; i < 36; i++) full[i] = stack(i, "minecraft:stone", 64);
        class_2487 data = file("elsewhere", true, full);
        data.method_10566("cursor", new class_1799("minecraft:apple", 2).method_57358(null));
        class_3222 p = Host.join("InvClaimFails", data);
        Path tmp = Host.file(p).resolveSibling(Host.file(p).getFileName() + "." + Host.SELF + ".tmp");
        // The claim writes through a sibling named "<uuid>.dat.<server>.tmp"; a non-empty
        // directory at that path makes that write fail.
        Files.createDirectories(tmp.resolve("blocked"));
        // For seven ticks every claim write fails, so the file still names the other server.
        Host.ticks(7);
        assertEquals("elsewhere", Host.read(Host.file(p)).method_10558("owner"));
        // The child goes first because Files.delete refuses a directory that is not empty.
        Files.delete(tmp.resolve("blocked"));
        Files.delete(tmp);
        Host.ticks(1);
        assertEquals(Host.SELF, Host.read(Host.file(p)).method_10558("owner"));
        // One dropped apple proves the retry only rewrote the claim and did not apply the file a
        // second time.
        assertEquals("[2 minecraft:apple]", p.dropped.toString());
    }

    @Test
    void anOwnerlessOrOwnFileIsAppliedAtOnceAndAHotbarSlotPastEightIgnored() throws IOException {
        // A file with a blank owner is applied without the wait a released file gets. Its "sel" of
        // 9 lies past the last hotbar slot, 8, so the selection stays at 0.
        class_2487 ownerless = file("", false, stack(0, "minecraft:stone", 1));
        ownerless.method_10569("sel", 9);
        class_3222 a = Host.join("InvOwnerless", ownerless);
        class_3222 b = Host.join("InvOwn", file(Host.SELF, false, stack(0, "minecraft:stone", 1)));
        Host.ticks(5);
        assertEquals("1 minecraft:stone", at(a, 0));
        assertEquals(0, a.method_31548().field_7545);
        assertEquals("1 minecraft:stone", at(b, 0));
    }

    @Test
    void aFileHeldByAnotherServerIsWaitedForThenTakenOverAt200Ticks() throws IOException {
        class_3222 p = Host.join("InvWait", file("elsewhere", false, stack(0, "minecraft:stone", 1)));
        // A file still owned by another server and not released is left alone for 199 ticks: the
        // inventory stays empty and the owner is unchanged.
        Host.ticks(199);
        assertTrue(p.method_31548().method_5438(0).method_7960());
        assertEquals("elsewhere", Host.read(Host.file(p)).method_10558("owner"));
        // On the 200th tick this server gives up waiting, applies the file and claims it.
        Host.ticks(1);
        assertEquals("1 minecraft:stone", at(p, 0));
        assertEquals(Host.SELF, Host.read(Host.file(p)).method_10558("owner"));
    }

    @Test
    void anUnreadableFileKeepsTheLocalInventoryAndIsClaimedAt200Ticks() throws IOException {
        class_3222 p = Host.join("InvBroken", null);
        // Join with null removed any old file, so this text is the only thing on disk, and it
        // cannot be read as a compound.
        Files.writeString(Host.file(p), "not nbt");
        p.method_31548().method_5447(0, new class_1799("minecraft:torch", 4));
        Host.ticks(199);
        // Until tick 200 the unreadable file is not overwritten.
        assertEquals("not nbt", Files.readString(Host.file(p)));
        Host.ticks(1);
        // At 200 ticks the local torch is kept, since nothing readable was applied, and the file
        // is replaced by a claim owned by this server.
        assertEquals("4 minecraft:torch", at(p, 0));
        assertEquals(Host.SELF, Host.read(Host.file(p)).method_10558("owner"));
    }

    @Test
    void periodicSavesWriteChangesUntilAnotherServerOwnsTheFile() throws IOException {
        class_3222 p = Host.join("InvPeriodic", null);
        Host.ticks(5);
        assertEquals(Host.SELF, Host.read(Host.file(p)).method_10558("owner"));
        p.method_31548().method_5447(5, new class_1799("minecraft:torch", 4));
        Host.ticks(20);
        // The file holds one inventory entry, the torch set above, so a save ran within the 20
        // ticks.
        assertEquals(1, Host.read(Host.file(p)).method_10554("inv", 10).size());

        // Another server now owns the file, so from here on neither the periodic save nor leaving
        // may write it.
        Host.write(Host.file(p), file("elsewhere", false));
        p.method_31548().method_5447(6, new class_1799("minecraft:torch", 4));
        Host.ticks(20);
        Host.SERVER.leave(p);
        class_2487 after = Host.read(Host.file(p));
        assertEquals("elsewhere", after.method_10558("owner"));
        // The file was not marked released either, so the leave wrote nothing.
        assertFalse(after.method_10577("released"));
    }

    @Test
    void leavingReleasesTheFileThenSavesThePokemon() throws IOException {
        class_3222 p = Host.join("InvLeave", null);
        Host.ticks(5);
        Cobblemon.INSTANCE.getStorage().getParty(p).set(new PartyPosition(0), new Pokemon(UUID.randomUUID(), "pikachu"));
        Host.SERVER.leave(p);
        assertTrue(Host.read(Host.file(p)).method_10577("released"));
        assertEquals("pikachu", Host.read(partyFile(p)).method_10554("Pokemon", 10).method_10602(0).method_10558("Species"));
        // Leaving also writes pc.dat beside the party dump, even with an empty PC.
        assertTrue(Files.exists(partyFile(p).resolveSibling("pc.dat")));
    }

    @Test
    void leavingBeforeTheClaimWritesNothing() throws IOException {
        // The file is held elsewhere, so after three ticks it has not been claimed.
        class_3222 p = Host.join("InvLeaveEarly", file("elsewhere", false));
        Host.ticks(3);
        Host.SERVER.leave(p);
        assertFalse(Host.read(Host.file(p)).method_10577("released"));
        // Without a claim, leaving neither releases the inventory file nor writes the Pokémon
        // dump.
        assertFalse(Files.exists(partyFile(p)));
    }

    @Test
    void stoppingReleasesEveryOnlinePlayer() throws IOException {
        class_3222 a = Host.join("InvStopA", null);
        class_3222 b = Host.join("InvStopB", null);
        Host.ticks(5);
        Host.SERVER.stop();
        for (class_3222 p : List.of(a, b)) {
            assertTrue(Host.read(Host.file(p)).method_10577("released"));
            assertTrue(Files.exists(partyFile(p)));
        }
    }

    @Test
    void saveForcesAWriteOnlyForAnOwnedPlayer() throws IOException {
        class_3222 p = Host.join("InvSave", null);
        // Before the fifth tick the player owns nothing, so a forced save writes no file; join
        // with null left the path absent.
        InvSyncMod.save(p);
        assertFalse(Files.exists(Host.file(p)));
        Host.ticks(5);
        class_1661 in = p.method_31548();
        in.method_5447(3, new class_1799("minecraft:torch", 4));
        InvSyncMod.save(p);
        assertEquals(1, Host.read(Host.file(p)).method_10554("inv", 10).size());
        // A forced save on an owned player writes the Pokémon dump as well as the inventory.
        assertTrue(Files.exists(partyFile(p)));
    }
}
