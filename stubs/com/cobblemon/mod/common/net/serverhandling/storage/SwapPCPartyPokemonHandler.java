/*
 * Stand-in for Cobblemon's handler of SwapPCPartyPokemonPacket: the plain exchange, with none of
 * the mod's checks (the same Pokémon on both sides stays on both).
 */
package com.cobblemon.mod.common.net.serverhandling.storage;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class SwapPCPartyPokemonHandler {
    public static final SwapPCPartyPokemonHandler INSTANCE = new SwapPCPartyPokemonHandler();

    public void handle(SwapPCPartyPokemonPacket packet, MinecraftServer server, class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Cobblemon returns null here when the player has no PC link; this link manager never
        // does, so the pc null checks never fire.
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        Pokemon partyPokemon = party.get(packet.getPartyPosition());
        Pokemon pcPokemon = pc == null ? null : pc.get(packet.getPcPosition());
        if (partyPokemon == null || pcPokemon == null) return;
        if (!partyPokemon.getUuid().equals(packet.getPartyPokemonID()) || !pcPokemon.getUuid().equals(packet.getPcPokemonID())) return;
        party.set(packet.getPartyPosition(), pcPokemon);
        pc.set(packet.getPcPosition(), partyPokemon);
    }
}
