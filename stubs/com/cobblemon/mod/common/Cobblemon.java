/*
 * Stand-in for the Cobblemon mod's entry object: its storage, its settings and its player data.
 * Cobblemon is not served by any registry these machines reach.
 */
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final Config config = new Config();
    private final PlayerDataManager playerDataManager = new PlayerDataManager();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public Config getConfig() {
        return config;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    /** The settings the mod reads; -Dcobblemon.preventCompletePartyDeposit=true sets it at start. */
    public static final class Config {
        private boolean preventCompletePartyDeposit = Boolean.getBoolean("cobblemon.preventCompletePartyDeposit");

        public boolean getPreventCompletePartyDeposit() {
            return preventCompletePartyDeposit;
        }

        public void setPreventCompletePartyDeposit(boolean prevent) {
            preventCompletePartyDeposit = prevent;
        }
    }

    /** This server's data of each player. */
    public static final class PlayerDataManager {
        private final Map<UUID, GeneralPlayerData> data = new HashMap<>();

        public GeneralPlayerData getGenericData(class_3222 player) {
            return data.computeIfAbsent(player.method_5667(), id -> new GeneralPlayerData());
        }
    }
}
