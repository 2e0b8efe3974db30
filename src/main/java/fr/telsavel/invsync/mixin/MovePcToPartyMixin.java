package fr.telsavel.invsync.mixin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.telsavel.invsync.PcSlot;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remplace MovePCPokemonToPartyHandler (PC -> team).
 *
 * Quand le deplacement est impossible, rien n'est modifie et vanilla reprend la main.
 *
 * require=0 : si le nom de classe/methode Cobblemon change, l injection ne s applique
 * pas et le handler vanilla est utilise.
 */
@Mixin(targets = "com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonToPartyHandler", remap = false)
public class MovePcToPartyMixin {

    /**
     * Runs at the head of the handler. Every return without ci.cancel() hands the packet to the
     * original handler.
     */
    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/server/storage/pc/MovePCPokemonToPartyPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void telsavel$moveClean(MovePCPokemonToPartyPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        String name = player.method_5820();
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        PCPosition from = packet.getPcPosition();
        PcSlot.LOG.info("pc->party {} id={} pc@{} -> party@{}", name, packet.getPokemonID(), from, packet.getPartyPosition());
        if (pc == null || from == null) {
            PcSlot.LOG.info("pc->party {} vanilla: pc={} pcPos={}", name, pc != null, from);
            return; // laisse vanilla
        }
        Pokemon pokemon = pc.get(from);
        // The PC slot must still hold the Pokemon the packet names. Otherwise nothing is changed
        // here.
        if (pokemon == null || !pokemon.getUuid().equals(packet.getPokemonID())) {
            PcSlot.LOG.info("pc->party {} vanilla: pc slot holds {}", name, pokemon == null ? "nothing" : pokemon.getUuid());
            return; // laisse vanilla
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        PartyPosition to = packet.getPartyPosition();
        // An occupied party slot is never overwritten. The first free party position is used
        // instead, unless the slot already holds this Pokemon.
        if (to != null && party.get(to) != null
                && !party.get(to).getUuid().equals(pokemon.getUuid())) to = null; // case occupee -> premier libre
        if (to == null) to = party.getFirstAvailablePosition();
        // Returns before detach, so a full party leaves the PC unchanged.
        if (to == null) {
            PcSlot.LOG.info("pc->party {} vanilla: party full", name);
            return; // return avant toute mutation
        }
        Pokemon atTo = party.get(to);
        if (atTo != null && atTo.getUuid().equals(pokemon.getUuid())) {
            PcSlot.purgePc(pc, pokemon.getUuid()); // deja au bon endroit, on nettoie le PC
            PcSlot.LOG.info("pc->party {} {} already in party@{}, pc copy purged", name, pokemon.getUuid(), to.getSlot());
            ci.cancel();
            return;
        }
        // The Pokemon is detached from the PC before it is placed in the party. If detach fails,
        // neither store has been changed here.
        if (!PcSlot.detach(pc, from, pokemon)) {
            PcSlot.LOG.warn("pc->party {} vanilla: detach from pc@{} failed", name, from);
            return;
        }
        try {
            party.set(to, pokemon);
            // Removes any other PC entries that share this UUID.
            PcSlot.purgePc(pc, pokemon.getUuid()); // retire les copies restantes en PC
            PcSlot.LOG.info("pc->party {} {} done -> party@{} coords={}", name, pokemon.getUuid(), to.getSlot(), PcSlot.coords(pokemon));
            ci.cancel(); // vanilla ne repasse pas
        } catch (Throwable t) {
            PcSlot.LOG.warn("pc->party {} {} party.set failed, back to pc@{}: {}", name, pokemon.getUuid(), from, t.toString());
            // The Pokemon goes back to its original PC slot. ci is not cancelled, so the original
            // handler also runs.
            pc.set(from, pokemon); // rien n'est perdu, on remet le PC
        }
    }
}
