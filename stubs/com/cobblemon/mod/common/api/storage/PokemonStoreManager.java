/*
 * Stand-in for Cobblemon's PokemonStoreManager: one party and one PC per player, kept by this
 * server, and the store syncs that Cobblemon schedules when a player's data is synced.
 */
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.tms.TMMoveManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public class PokemonStoreManager {
    /**
     * Stores live only in these two maps for this object's lifetime; Cobblemon instead gets each
     * store through its registered store factories, which persist it.
     */
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();
    public final PokedexManager pokedex = new PokedexManager();
    public final TMMoveManager tmMoves = new TMMoveManager();

    public PlayerPartyStore getParty(class_3222 player) {
        PlayerPartyStore party = parties.computeIfAbsent(player.method_5667(), PlayerPartyStore::new);
        party.observer = player;
        return party;
    }

    public PCStore getPC(class_3222 player) {
        PCStore pc = pcs.computeIfAbsent(player.method_5667(), PCStore::new);
        pc.observer = player;
        return pc;
    }

    public void onPlayerDataSync(class_3222 player) {
        List<PlayerPartyStore> parties = List.of(getParty(player));
        List<PCStore> pcs = List.of(getPC(player));
        pokedex.scheduleFullSyncFromStores(parties, pcs, 20);
        tmMoves.scheduleFullSyncFromStores(parties, pcs, 20);
    }
}
