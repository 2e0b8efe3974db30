/*
 * Stand-in for Cobblemon's SwapPCPartyPokemonPacket: a client asks to exchange a party Pokémon
 * with a PC Pokémon.
 */
package com.cobblemon.mod.common.net.messages.server.storage;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public record SwapPCPartyPokemonPacket(UUID partyPokemonID, PartyPosition partyPosition,
                                       UUID pcPokemonID, PCPosition pcPosition) {
    public UUID getPartyPokemonID() {
        return partyPokemonID;
    }

    public PartyPosition getPartyPosition() {
        return partyPosition;
    }

    public UUID getPcPokemonID() {
        return pcPokemonID;
    }

    public PCPosition getPcPosition() {
        return pcPosition;
    }
}
