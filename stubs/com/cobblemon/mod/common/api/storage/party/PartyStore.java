/*
 * Stand-in for Cobblemon's PartyStore: six slots.
 */
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

/**
 * Six slots, indexed directly by the party slot number, with each write going through place to
 * setAtPosition.
 */
public class PartyStore extends PokemonStore<PartyPosition> {
    public PartyStore(UUID uuid) {
        super(uuid, 6);
    }

    @Override
    protected int index(PartyPosition position) {
        return position.getSlot();
    }

    @Override
    protected PartyPosition position(int index) {
        return new PartyPosition(index);
    }

    @Override
    protected void place(PartyPosition position, Pokemon pokemon) {
        setAtPosition(position, pokemon);
    }

    private void setAtPosition(PartyPosition position, Pokemon pokemon) {
        slots[index(position)] = pokemon;
    }
}
