/*
 * Stand-in for Cobblemon's SetPartyReferencePacket: tells a client which store is its party.
 */
package com.cobblemon.mod.common.net.messages.client.storage.party;

import java.util.UUID;

import net.minecraft.class_3222;

public record SetPartyReferencePacket(UUID storeID) {
    public void sendToPlayer(class_3222 player) {
        player.client("party reference " + storeID);
    }
}
