/*
 * Stand-in for Cobblemon's StoreCoordinates: a store and a position in it.
 */
package com.cobblemon.mod.common.api.storage;

public record StoreCoordinates<T extends StorePosition>(PokemonStore<T> store, T position) {
    public PokemonStore<T> getStore() {
        return store;
    }

    public T getPosition() {
        return position;
    }
}
