/*
 * Stand-in for Cobblemon's GeneralPlayerData: where a player stands with the starter choice.
 */
package com.cobblemon.mod.common.api.storage.player;

import net.minecraft.class_3222;

public class GeneralPlayerData {
    private boolean starterPrompted;
    private boolean starterSelected;
    private boolean partySelectTutorialDone;

    public boolean getStarterPrompted() {
        return starterPrompted;
    }

    public void setStarterPrompted(boolean prompted) {
        starterPrompted = prompted;
    }

    public boolean getStarterSelected() {
        return starterSelected;
    }

    public void setStarterSelected(boolean selected) {
        starterSelected = selected;
    }

    public boolean getPartySelectTutorialDone() {
        return partySelectTutorialDone;
    }

    public void setPartySelectTutorialDone(boolean done) {
        partySelectTutorialDone = done;
    }

    /**
     * Prints the flags as a text line; Cobblemon sends player data to the client as a packet.
     */
    public void sendToPlayer(class_3222 player) {
        player.client("player data starterPrompted=" + starterPrompted + " starterSelected=" + starterSelected
                + " partySelectTutorialDone=" + partySelectTutorialDone);
    }
}
