/*
 * Stand-in for Cobblemon's PlayerPartyStore: a player's party.
 */
package com.cobblemon.mod.common.api.storage.party;

import java.util.UUID;

public class PlayerPartyStore extends PartyStore {
    public PlayerPartyStore(UUID playerUuid) {
        super(playerUuid);
    }
}
