/*
 * Stand-in for Cobblemon's MovePCPokemonToPartyPacket: a client asks to move a PC Pokémon to the
 * party (to a given slot, or the first free one when none is given).
 */
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public record MovePCPokemonToPartyPacket(UUID pokemonID, PCPosition pcPosition, PartyPosition partyPosition) {
    public UUID getPokemonID() {
        return pokemonID;
    }

    public PCPosition getPcPosition() {
        return pcPosition;
    }

    public PartyPosition getPartyPosition() {
        return partyPosition;
    }
}
