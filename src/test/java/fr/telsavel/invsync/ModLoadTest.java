/*
 * Checks that the mod is loaded into the host server. Its command is registered, its handlers are
 * on the join, disconnect, tick and stopping events, and each Cobblemon class it changes has
 * gained its woven methods.
 */
package fr.telsavel.invsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.junit.jupiter.api.Test;

/** Job 1: the host loads the mod from fabric.mod.json and Mixin weaves the six mixins. */
class ModLoadTest {
    @Test
    void loadsTheModWithItsCommandAndHandlers() {
        // The command tree's first root must be the literal "invsync", so no other command can be
        // registered ahead of it.
        assertEquals("invsync", ((LiteralArgumentBuilder<?>) Host.SERVER.getCommandDispatcher().getRoots().get(0)).getLiteral());
        assertFalse(ServerPlayConnectionEvents.JOIN.listeners().isEmpty());
        assertFalse(ServerPlayConnectionEvents.DISCONNECT.listeners().isEmpty());
        assertFalse(ServerTickEvents.END_SERVER_TICK.listeners().isEmpty());
        assertFalse(ServerLifecycleEvents.SERVER_STOPPING.listeners().isEmpty());
    }

    @Test
    void weavesEachMixinIntoItsTarget() throws ClassNotFoundException {
        for (String target : new String[] {
                "com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePartyPokemonToPCHandler",
                "com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonToPartyHandler",
                "com.cobblemon.mod.common.net.serverhandling.storage.SwapPCPartyPokemonHandler",
                "com.cobblemon.mod.common.api.pokedex.PokedexManager",
                "com.cobblemon.mod.common.api.tms.TMMoveManager",
                "com.cobblemon.mod.common.api.scheduling.ScheduledTask"}) {
            // A target counts as woven when at least one declared method has "telsavel$" in its
            // name; the target's name is passed as the failure message so the report says which
            // class was missed.
            assertTrue(Arrays.stream(Class.forName(target).getDeclaredMethods())
                    .anyMatch(m -> m.getName().contains("telsavel$")), target);
        }
    }
}
