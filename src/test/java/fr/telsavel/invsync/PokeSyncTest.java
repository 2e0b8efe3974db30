/*
 * Checks how the Pokémon side of a claim works. Dumps written by another server are loaded into
 * the party and PC, unless live Pokémon are already present. The starter flags are set and sent.
 * Party and PC are re-sent to the client, 40 ticks after join, on the resync command and through
 * the bridge. Players are told apart by counting the lines they received that start with a given
 * prefix.
 */
package fr.telsavel.invsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Jobs 6, 7, 8, 9 and 11: Pokémon applied on claim, and party and PC re-sent to the client. */
class PokeSyncTest {
    private static final PokemonStoreManager STORAGE = Cobblemon.INSTANCE.getStorage();

    /** Joins with party.dat and pc.dat as another server's PokeSync.save left them. */
    private static class_3222 joinWithDump(String name) throws IOException {
        // This creates a throwaway player only to learn the UUID the real join will get, so the
        // dumps can be built for it.
        UUID id = new class_3222(Host.SERVER, name).method_5667();
        PlayerPartyStore party = new PlayerPartyStore(id);
        party.set(new PartyPosition(0), new Pokemon(UUID.randomUUID(), "pikachu"));
        PCStore pc = new PCStore(id);
        pc.set(new PCPosition(1, 2), new Pokemon(UUID.randomUUID(), "eevee"));
        // The join has to come before the dumps are written, because Host.join deletes the
        // player's Pokémon folder.
        class_3222 p = Host.join(name, null);
        Host.write(Host.POKE.resolve(id + "/party.dat"), party.saveToNBT(new class_2487(), null));
        Host.write(Host.POKE.resolve(id + "/pc.dat"), pc.saveToNBT(new class_2487(), null));
        return p;
    }

    /**
     * Counts lines by prefix, so a line with extra detail after the prefix still counts.
     */
    private static long count(class_3222 p, String line) {
        return p.received.stream().filter(l -> l.startsWith(line)).count();
    }

    @Test
    void theClaimLoadsTheSavedStoresAndMarksTheStarterChosen() throws IOException {
        class_3222 p = joinWithDump("PokeApply");
        Host.ticks(5);
        assertEquals("pikachu", STORAGE.getParty(p).get(new PartyPosition(0)).getSpecies());
        assertEquals("eevee", STORAGE.getPC(p).get(new PCPosition(1, 2)).getSpecies());
        GeneralPlayerData data = Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(p);
        // Loading a dump marks all three starter steps done, and the same three flags are sent to
        // the client in one line.
        assertTrue(data.getStarterPrompted() && data.getStarterSelected() && data.getPartySelectTutorialDone());
        assertTrue(p.received.containsAll(List.of("player data starterPrompted=true starterSelected=true partySelectTutorialDone=true",
                "PlayerPartyStore [PartyPosition[slot=0]=pikachu]", "PCStore [PCPosition[box=1, slot=2]=eevee]")));
    }

    @Test
    void aLivePokemonKeepsTheLiveStoresAndAChosenStarterIsNotSentAgain() throws IOException {
        class_3222 p = joinWithDump("PokeLive");
        // A Pokémon already in the live PC means the dumps are not loaded: the pikachu and eevee
        // slots stay empty.
        STORAGE.getPC(p).set(new PCPosition(0, 0), new Pokemon(UUID.randomUUID(), "mew"));
        Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(p).setStarterSelected(true);
        Host.ticks(5);
        assertNull(STORAGE.getParty(p).get(new PartyPosition(0)));
        assertNull(STORAGE.getPC(p).get(new PCPosition(1, 2)));
        // The starter was already chosen, so no player data line is sent; the party reference line
        // is still sent exactly once.
        assertEquals(0, count(p, "player data"));
        assertEquals(1, count(p, "party reference"));
    }

    @Test
    void partyAndPcAreResentFortyTicksAfterJoin() throws IOException {
        class_3222 p = Host.join("PokeLater", null);
        // Counting is relative to tick 39, so any sends before then do not matter; tick 40 adds
        // exactly one PC line and one party reference line.
        Host.ticks(39);
        long before = count(p, "PCStore");
        Host.ticks(1);
        assertEquals(before + 1, count(p, "PCStore"));
        assertEquals(before + 1, count(p, "party reference"));
    }

    @Test
    void resyncCommandResendsToAnOpPlayerOrTheNamedPlayer() throws IOException {
        class_3222 op = Host.join("PokeOp", null);
        class_3222 target = Host.join("PokeTarget", null);
        Host.SERVER.op("PokeOp");
        // The command returns 1 when it runs. With no name given it re-sends to the op who issued
        // it; with a name it re-sends to that player and confirms to the op.
        assertEquals(1, Host.SERVER.command(op, "/invsync resync"));
        assertEquals(1, count(op, "party reference"));
        assertEquals(1, Host.SERVER.command(op, "/invsync resync PokeTarget"));
        assertEquals(1, count(target, "party reference"));
        assertEquals(1, count(op, "[green] Party/PC renvoyés à PokeTarget"));
    }

    @Test
    void resyncIsRefusedBelowLevelTwoAndNeedsAKnownPlayer() throws IOException {
        class_3222 p = Host.join("PokeNoOp", null);
        // Without op level the command is not found at all, and the player gets the
        // unknown-command line and nothing else.
        assertEquals(0, Host.SERVER.command(p, "/invsync resync"));
        assertEquals(List.of("[red] Unknown or incomplete command: invsync resync"), p.received);

        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // A null source is the console, whose replies go to standard output, so the output is
        // captured and restored in finally.
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            assertEquals(0, Host.SERVER.command(null, "invsync resync"));
            assertEquals(0, Host.SERVER.command(null, "invsync resync Nobody"));
        } finally {
            System.setOut(stdout);
        }
        // The two console replies are, in order: no player named, and an unknown name.
        assertEquals("[red] Précise un joueur : /invsync resync <joueur>\n[red] Joueur introuvable.\n",
                console.toString(StandardCharsets.UTF_8));
    }

    @Test
    void theBridgeResendsPartyAndPc() throws IOException {
        class_3222 p = Host.join("PokeBridge", null);
        PokeSyncBridge.resync(p);
        // The bridge sends, in order, the party, the party reference and the PC, and nothing else.
        assertEquals(List.of("PlayerPartyStore []", "party reference " + p.method_5667(), "PCStore []"), p.received);
    }
}
