/*
 * Takes over the server handler for a team/PC swap packet at its start, and cancels the original
 * handler only when the swap is done here. It first checks the linked PC, both positions, both
 * slots and both packet UUIDs against what the stores currently hold; any mismatch returns without
 * cancelling, so the original handler runs. When both slots hold the same Pokemon, one copy is
 * kept according to its store coordinates. Otherwise both Pokemon are detached before either is
 * placed, and each step is undone if a later one fails.
 */
package fr.telsavel.invsync.mixin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.telsavel.invsync.PcSlot;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remplace SwapPCPartyPokemonHandler (echange team <-> PC). Gere aussi le cas
 * d un meme Pokemon present des deux cotes.
 *
 * require=0 : si le nom de classe/methode Cobblemon change, l injection ne s applique
 * pas et le handler vanilla est utilise.
 */
@Mixin(targets = "com.cobblemon.mod.common.net.serverhandling.storage.SwapPCPartyPokemonHandler", remap = false)
public class SwapPcPartyMixin {

    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/server/storage/SwapPCPartyPokemonPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void telsavel$swapClean(SwapPCPartyPokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        String name = player.method_5820();
        PartyPosition partyPos = packet.getPartyPosition();
        PCPosition pcPos = packet.getPcPosition();
        PcSlot.LOG.info("swap {} party@{}={} <-> pc@{}={}", name, partyPos, packet.getPartyPokemonID(), pcPos, packet.getPcPokemonID());
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        // A null PC or position hands the packet to the original handler before any store is read.
        if (pc == null || partyPos == null || pcPos == null) {
            PcSlot.LOG.info("swap {} vanilla: pc={} partyPos={} pcPos={}", name, pc != null, partyPos, pcPos);
            return; // laisse vanilla
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        Pokemon partyPokemon = party.get(partyPos);
        Pokemon pcPokemon = pc.get(pcPos);
        if (partyPokemon == null || pcPokemon == null) {
            PcSlot.LOG.info("swap {} vanilla: partyMon={} pcMon={}", name, partyPokemon != null, pcPokemon != null);
            return; // slot vide -> laisse vanilla
        }
        // Both packet UUIDs must still match the slots, so a packet built from an outdated view of
        // either store is not acted on here.
        if (!partyPokemon.getUuid().equals(packet.getPartyPokemonID()) || !pcPokemon.getUuid().equals(packet.getPcPokemonID())) {
            PcSlot.LOG.info("swap {} vanilla: slots hold party={} pc={}", name, partyPokemon.getUuid(), pcPokemon.getUuid());
            return; // laisse vanilla
        }

        if (partyPokemon.getUuid().equals(pcPokemon.getUuid())) {
            // dupe deja en place : on garde le vrai endroit du Pokemon
            StoreCoordinates<?> coords = partyPokemon.getStoreCoordinates().get();
            // This is an identity comparison: the PC copy is kept only when the recorded store is
            // this exact PC object, and null coordinates or any other store keep the party copy.
            if (coords != null && coords.getStore() == pc) {
                PcSlot.purgeParty(party, partyPokemon.getUuid()); // le vrai est en PC
                pc.set(pcPos, pcPokemon);
                PcSlot.LOG.info("swap {} {} was in both, kept pc@{}", name, partyPokemon.getUuid(), pcPos);
            } else {
                PcSlot.purgePc(pc, partyPokemon.getUuid());       // le vrai est en team
                party.set(partyPos, partyPokemon);
                PcSlot.LOG.info("swap {} {} was in both, kept party@{}", name, partyPokemon.getUuid(), partyPos.getSlot());
            }
            ci.cancel();
            return;
        }

        // detach les DEUX d abord, puis attach : evite qu un doublon ecrase quelqu un
        // au milieu du swap
        if (!PcSlot.detach(pc, pcPos, pcPokemon)) {
            PcSlot.LOG.warn("swap {} vanilla: detach pc@{} failed", name, pcPos);
            return;
        }
        if (!PcSlot.detach(party, partyPos, partyPokemon)) {
            // The party detach failed after the PC detach succeeded, so the PC Pokemon is put back
            // before handing over and both stores end as they began.
            pc.set(pcPos, pcPokemon); // restaure
            PcSlot.LOG.warn("swap {} vanilla: detach party@{} failed, pc restored", name, partyPos.getSlot());
            return;
        }
        try {
            // With both detached, each Pokemon goes into the slot the other left: the party
            // position gets the PC Pokemon and the PC position gets the former party member.
            party.set(partyPos, pcPokemon);
            pc.set(pcPos, partyPokemon);
            PcSlot.LOG.info("swap {} done: party@{}={} pc@{}={}", name, partyPos.getSlot(), pcPokemon.getUuid(), pcPos, partyPokemon.getUuid());
            ci.cancel(); // vanilla ne repasse pas
        } catch (Throwable t) {
            PcSlot.LOG.warn("swap {} failed, restoring: {}", name, t.toString());
            // Each restore has its own try, so a failing party write still lets the PC write run.
            // ci is not cancelled here, so the original handler then runs on the restored stores.
            try {
                party.set(partyPos, partyPokemon);
            } catch (Throwable ignored) {
            }
            try {
                pc.set(pcPos, pcPokemon);
            } catch (Throwable ignored) {
            }
        }
    }
}
