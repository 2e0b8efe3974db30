/*
 * Runs Cobblemon's Pokédex and TM syncs and its scheduled tasks as the mod changed them, using
 * server ticks to fire the queued work. The first test shows a sync reads the stores as they were
 * when it was scheduled and skips null entries. The second shows that a task that throws does not
 * stop the tick or the tasks after it.
 */
package fr.telsavel.invsync;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;
import com.cobblemon.mod.common.api.scheduling.ScheduledTask;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.tms.TMMoveManager;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import org.junit.jupiter.api.Test;

/** Jobs 16 and 17: the store syncs and scheduled tasks, as Mixin wove them. */
class StoreSyncTest {
    @Test
    void pokedexAndTmSyncsIterateACopyTakenAtTheCallWithoutNulls() {
        PlayerPartyStore party = new PlayerPartyStore(UUID.randomUUID());
        Pokemon a = new Pokemon(UUID.randomUUID(), "pikachu");
        party.set(new PartyPosition(0), a);
        // The null entry, the null PC list and the clear right after scheduling each break a sync
        // that iterates the live list lazily.
        List<PokemonStore<?>> parties = new ArrayList<>(Arrays.asList(null, party));
        PokedexManager pokedex = new PokedexManager();
        TMMoveManager tms = new TMMoveManager();
        // A delay of 1 tick becomes 1/20 of a second; with 0.05 taken off each tick the task fires
        // within the two ticks below.
        pokedex.scheduleFullSyncFromStores(parties, null, 1);
        tms.scheduleFullSyncFromStores(parties, null, 1);
        parties.clear();
        Host.ticks(2);
        assertEquals(Set.of("pikachu"), pokedex.species);
        assertEquals(Set.of(a.getUuid()), tms.synced);
    }

    @Test
    void aThrowingTaskIsSwallowedAndTheServerGoesOn() {
        boolean[] ran = {false};
        // Delay 0 reaches zero on the first tick's update, so both tasks run in that tick: the
        // throwing one first, then the flag setter.
        new ScheduledTask(0, task -> {
            throw new IllegalStateException("boom");
        });
        new ScheduledTask(0, task -> {
            ran[0] = true;
            return Unit.INSTANCE;
        });
        assertDoesNotThrow(() -> Host.ticks(1));
        assertTrue(ran[0]);
    }
}
