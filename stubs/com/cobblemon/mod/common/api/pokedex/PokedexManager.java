/*
 * Stand-in for Cobblemon's PokedexManager: records the species found in the stores it is handed,
 * in a task that runs after the delay (in ticks).
 */
package com.cobblemon.mod.common.api.pokedex;

import com.cobblemon.mod.common.api.scheduling.ScheduledTask;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;

public class PokedexManager {
    public final Set<String> species = new TreeSet<>();

    public void scheduleFullSyncFromStores(Iterable<? extends PokemonStore<?>> parties,
                                           Iterable<? extends PokemonStore<?>> pcs, int delay) {
        new ScheduledTask(delay / 20F, task -> {
            for (PokemonStore<?> store : parties) for (Pokemon p : store) species.add(p.getSpecies());
            for (PokemonStore<?> store : pcs) for (Pokemon p : store) species.add(p.getSpecies());
            return Unit.INSTANCE;
        });
    }
}
