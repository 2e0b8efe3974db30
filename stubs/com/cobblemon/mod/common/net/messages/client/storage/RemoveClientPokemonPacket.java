/*
 * Stand-in for Cobblemon's RemoveClientPokemonPacket: tells a client that a store lost a Pokémon.
 */
package com.cobblemon.mod.common.net.messages.client.storage;

import com.cobblemon.mod.common.api.storage.PokemonStore;

import java.util.UUID;

public record RemoveClientPokemonPacket(PokemonStore<?> store, UUID pokemonID) {
    @Override
    public String toString() {
        return "remove " + pokemonID + " from " + store.getClass().getSimpleName();
    }
}
