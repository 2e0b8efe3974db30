/*
 * Stand-in for Cobblemon's handler of MovePartyPokemonToPCPacket: the plain move, with none of the
 * mod's checks (an occupied PC slot is overwritten, the last party member may leave).
 */
package com.cobblemon.mod.common.net.serverhandling.storage.pc;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePartyPokemonToPCPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class MovePartyPokemonToPCHandler {
    public static final MovePartyPokemonToPCHandler INSTANCE = new MovePartyPokemonToPCHandler();

    public void handle(MovePartyPokemonToPCPacket packet, MinecraftServer server, class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // In Cobblemon this is null without an open PC link; here the player's own PC always comes
        // back, so the pc null test never fires.
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        Pokemon pokemon = party.get(packet.getPartyPosition());
        if (pc == null || pokemon == null || !pokemon.getUuid().equals(packet.getPokemonID())) return;
        PCPosition to = packet.getPcPosition() != null ? packet.getPcPosition() : pc.getFirstAvailablePosition();
        if (to == null) return;
        party.remove(pokemon);
        pc.set(to, pokemon);
    }
}
