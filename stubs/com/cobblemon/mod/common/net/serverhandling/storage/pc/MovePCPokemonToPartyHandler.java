/*
 * Stand-in for Cobblemon's handler of MovePCPokemonToPartyPacket: the plain move, with none of the
 * mod's checks (an occupied party slot is overwritten).
 */
package com.cobblemon.mod.common.net.serverhandling.storage.pc;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class MovePCPokemonToPartyHandler {
    public static final MovePCPokemonToPartyHandler INSTANCE = new MovePCPokemonToPartyHandler();

    public void handle(MovePCPokemonToPartyPacket packet, MinecraftServer server, class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Cobblemon gives null when no PC link is open; the link manager here always returns the
        // player's PC, so the null branch never runs.
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        Pokemon pokemon = pc == null ? null : pc.get(packet.getPcPosition());
        if (pokemon == null || !pokemon.getUuid().equals(packet.getPokemonID())) return;
        PartyPosition to = packet.getPartyPosition() != null ? packet.getPartyPosition() : party.getFirstAvailablePosition();
        if (to == null) return;
        pc.remove(pokemon);
        party.set(to, pokemon);
    }
}
