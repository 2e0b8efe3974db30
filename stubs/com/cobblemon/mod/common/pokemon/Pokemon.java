/*
 * Stand-in for Cobblemon's Pokemon: its UUID, its species and where its store holds it.
 */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.storage.StoreCoordinates;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class Pokemon {
    private final UUID uuid;
    private final String species;
    private final AtomicReference<StoreCoordinates<?>> storeCoordinates = new AtomicReference<>();

    public Pokemon(UUID uuid, String species) {
        this.uuid = uuid;
        this.species = species;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getSpecies() {
        return species;
    }

    public AtomicReference<StoreCoordinates<?>> getStoreCoordinates() {
        return storeCoordinates;
    }

    /** Takes the Pokémon's entity back from the world; the stand-in server has no world to take it from. */
    public void recall() {}

    @Override
    public String toString() {
        return species;
    }
}
