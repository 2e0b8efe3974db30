/*
 * Stand-in for Cobblemon's MovePartyPokemonToPCPacket: a client asks to move a party Pokémon to
 * the PC (to a given slot, or the first free one when none is given).
 */
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public record MovePartyPokemonToPCPacket(UUID pokemonID, PartyPosition partyPosition, PCPosition pcPosition) {
    public UUID getPokemonID() {
        return pokemonID;
    }

    public PartyPosition getPartyPosition() {
        return partyPosition;
    }

    public PCPosition getPcPosition() {
        return pcPosition;
    }
}
