/*
 * Calls Cobblemon's party-to-PC, PC-to-party and swap handlers directly with packets, for a player
 * whose party and PC come from Cobblemon's storage. Each test fills slots, sends one move, and
 * checks where each Pokémon ended up by identity with assertSame. Together the tests show slot
 * fallback, purging of duplicate copies and the no-complete-deposit rule. The last test calls
 * PcSlot.detach directly to check how it treats coordinates and the wrong Pokémon.
 */
package fr.telsavel.invsync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePartyPokemonToPCPacket;
import com.cobblemon.mod.common.net.serverhandling.storage.SwapPCPartyPokemonHandler;
import com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonToPartyHandler;
import com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePartyPokemonToPCHandler;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Jobs 12 to 15: the client's moves and swap, through the handlers as Mixin wove them. */
class PcMoveTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a new random-named player and,
     * through storage, its own empty party and PC.
     */
    private final class_3222 player = new class_3222(Host.SERVER, "Pc" + UUID.randomUUID().toString().substring(0, 8));
    private final PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
    private final PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);

    private static Pokemon mon() {
        return new Pokemon(UUID.randomUUID(), "ditto");
    }

    private static PartyPosition at(int slot) {
        return new PartyPosition(slot);
    }

    private static PCPosition at(int box, int slot) {
        return new PCPosition(box, slot);
    }

    private void toPc(Pokemon p, int from, int box, int slot) {
        // The packet carries the Pokémon's UUID together with its source and target positions, and
        // the handler resolves all three against this player's stores.
        MovePartyPokemonToPCHandler.INSTANCE.handle(new MovePartyPokemonToPCPacket(p.getUuid(), at(from), at(box, slot)), Host.SERVER, player);
    }

    private void toParty(Pokemon p, int box, int slot, int to) {
        MovePCPokemonToPartyHandler.INSTANCE.handle(new MovePCPokemonToPartyPacket(p.getUuid(), at(box, slot), at(to)), Host.SERVER, player);
    }

    private void swap(Pokemon inParty, int partySlot, Pokemon inPc, int box, int slot) {
        SwapPCPartyPokemonHandler.INSTANCE.handle(new SwapPCPartyPokemonPacket(inParty.getUuid(), at(partySlot),
                inPc.getUuid(), at(box, slot)), Host.SERVER, player);
    }

    @Test
    void partyToPcTakesTheAskedSlotOrTheFirstFreeOneWhenTaken() {
        // Box 0 slot 0 is taken by c, so a goes to the first free slot, box 0 slot 1, and c is not
        // displaced; b then gets box 2 slot 7 because it is free.
        Pokemon a = mon(), b = mon(), c = mon();
        party.set(at(0), a);
        party.set(at(1), b);
        pc.set(at(0, 0), c);
        toPc(a, 0, 0, 0);
        assertNull(party.get(at(0)));
        assertSame(c, pc.get(at(0, 0)));
        assertSame(a, pc.get(at(0, 1)));
        toPc(b, 1, 2, 7);
        assertSame(b, pc.get(at(2, 7)));
    }

    @Test
    void theLastPartyMemberStaysWhenACompleteDepositIsForbidden() {
        Pokemon a = mon();
        party.set(at(0), a);
        // The flag is shared by the whole JVM, so finally puts it back to false whether or not the
        // move throws.
        Cobblemon.INSTANCE.getConfig().setPreventCompletePartyDeposit(true);
        try {
            toPc(a, 0, 0, 0);
        } finally {
            Cobblemon.INSTANCE.getConfig().setPreventCompletePartyDeposit(false);
        }
        assertSame(a, party.get(at(0)));
        assertNull(pc.get(at(0, 0)));
    }

    @Test
    void aCopyAlreadyInTheAskedPcSlotOnlyPurgesTheParty() {
        Pokemon a = mon();
        party.set(at(0), mon());
        party.set(at(1), a);
        // Set last, the PC copy's coordinates now name box 0 slot 4, which is the slot the move
        // asks for.
        pc.set(at(0, 4), a);
        toPc(a, 1, 0, 4);
        assertNull(party.get(at(1)));
        assertSame(a, pc.get(at(0, 4)));
        // Box 0 slot 0, the first free slot, stays empty, so no second copy was placed.
        assertNull(pc.get(at(0, 0)));
    }

    @Test
    void pcToPartyTakesTheFirstFreeSlotWhenTakenAndPurgesPcCopies() {
        Pokemon a = mon(), b = mon();
        party.set(at(0), b);
        pc.set(at(0, 5), a);
        // a sits in two PC slots, and its coordinates name box 0 slot 0 because that set came
        // last.
        pc.set(at(0, 0), a);
        toParty(a, 0, 0, 0);
        assertSame(b, party.get(at(0)));
        assertSame(a, party.get(at(1)));
        // Party slot 0 holds b, so a lands in slot 1, and both PC copies are gone.
        assertTrue(pc.isEmpty());
    }

    @Test
    void aCopyAlreadyInTheAskedPartySlotOnlyPurgesThePc() {
        Pokemon a = mon();
        pc.set(at(0, 3), a);
        party.set(at(2), a);
        toParty(a, 0, 3, 2);
        assertSame(a, party.get(at(2)));
        assertNull(party.get(at(0)));
        assertTrue(pc.isEmpty());
    }

    @Test
    void swapExchangesThePartyAndPcPokemon() {
        Pokemon a = mon(), b = mon();
        party.set(at(0), a);
        pc.set(at(0, 0), b);
        swap(a, 0, b, 0, 0);
        assertSame(b, party.get(at(0)));
        assertSame(a, pc.get(at(0, 0)));
    }

    @Test
    void aPokemonOnBothSidesOfASwapKeepsTheSideItsCoordinatesName() {
        Pokemon a = mon(), b = mon();
        party.set(at(0), a);
        // pc.set runs after party.set, so a's coordinates name the PC. The swap keeps a there and
        // clears the party slot. In the second case below, b's coordinates name the party, so the
        // party slot is kept and the PC slot is cleared.
        pc.set(at(0, 0), a);
        swap(a, 0, a, 0, 0);
        assertNull(party.get(at(0)));
        assertSame(a, pc.get(at(0, 0)));
        pc.set(at(0, 1), b);
        party.set(at(1), b);
        swap(b, 1, b, 0, 1);
        assertSame(b, party.get(at(1)));
        assertNull(pc.get(at(0, 1)));
    }

    @Test
    void detachFallsBackWhenTheCoordinatesNameAnotherStoreAndRefusesAnotherPokemon() {
        Pokemon a = mon();
        party.set(at(2), a);
        pc.set(at(0, 0), a);
        // A Pokémon that is not the one in party slot 2 is refused, and the slot is left as it
        // was.
        assertFalse(PcSlot.detach(party, at(2), mon()));
        assertSame(a, party.get(at(2)));
        // Detach still clears party slot 2 although a's coordinates name the PC, and afterwards
        // they go on naming the PC store.
        assertTrue(PcSlot.detach(party, at(2), a));
        assertNull(party.get(at(2)));
        assertSame(pc, a.getStoreCoordinates().get().getStore());
        // The client is told of the removal from the party store.
        assertTrue(player.received.contains("remove " + a.getUuid() + " from PlayerPartyStore"));
    }
}
