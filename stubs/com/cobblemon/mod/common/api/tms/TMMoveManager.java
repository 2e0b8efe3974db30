/*
 * Stand-in for Cobblemon's TMMoveManager: records which Pokémon of the stores it is handed had their
 * TM moves synced, in a task that runs after the delay (in ticks).
 */
package com.cobblemon.mod.common.api.tms;

import com.cobblemon.mod.common.api.scheduling.ScheduledTask;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

public class TMMoveManager {
    public final Set<UUID> synced = new HashSet<>();

    public void scheduleFullSyncFromStores(Iterable<? extends PokemonStore<?>> parties,
                                           Iterable<? extends PokemonStore<?>> pcs, int delay) {
        new ScheduledTask(delay / 20F, task -> {
            for (PokemonStore<?> store : parties) for (Pokemon p : store) synced.add(p.getUuid());
            for (PokemonStore<?> store : pcs) for (Pokemon p : store) synced.add(p.getUuid());
            return Unit.INSTANCE;
        });
    }
}
