package fr.telsavel.invsync.mixin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePartyPokemonToPCPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.telsavel.invsync.PcSlot;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remplace MovePartyPokemonToPCHandler (party -> PC).
 *
 * Detache proprement le Pokemon de la team et le stocke en PC. Si c'est le
 * dernier Pokemon et que le depot complet est interdit, on refuse.
 *
 * require=0 : si le nom de classe/methode Cobblemon change, l injection ne s applique
 * pas et le handler vanilla est utilise.
 */
@Mixin(targets = "com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePartyPokemonToPCHandler", remap = false)
public class MovePartyToPcMixin {

    /**
     * Runs at the head of the handler. Every return without ci.cancel() leaves the stores as they
     * were and lets the original handler process the packet.
     */
    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/server/storage/pc/MovePartyPokemonToPCPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void telsavel$moveClean(MovePartyPokemonToPCPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        String name = player.method_5820();
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        PartyPosition from = packet.getPartyPosition();
        PcSlot.LOG.info("party->pc {} id={} party@{} -> pc@{}", name, packet.getPokemonID(), from, packet.getPcPosition());
        if (pc == null || from == null) {
            PcSlot.LOG.info("party->pc {} vanilla: pc={} partyPos={}", name, pc != null, from);
            return; // laisse vanilla
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        Pokemon pokemon = party.get(from);
        // The party slot must still hold the Pokemon the packet names. An empty slot or a
        // different UUID is passed on to the original handler.
        if (pokemon == null || !pokemon.getUuid().equals(packet.getPokemonID())) {
            PcSlot.LOG.info("party->pc {} vanilla: party slot holds {}", name, pokemon == null ? "nothing" : pokemon.getUuid());
            return; // laisse vanilla
        }
        // Cas problematique : depot complet interdit et on vide la team.
        if (occupied(party) <= 1 && Cobblemon.INSTANCE.getConfig().getPreventCompletePartyDeposit()) {
            PcSlot.LOG.info("party->pc {} refused: last party member", name);
            ci.cancel(); // refus
            return;
        }

        PCPosition to = packet.getPcPosition();
        Pokemon atTo = to == null ? null : pc.get(to);
        // already means the target PC slot holds this same Pokemon. Then detach and set are
        // skipped, and only the party copy is purged.
        boolean already = atTo != null && atTo.getUuid().equals(pokemon.getUuid());
        // A target slot holding a different Pokemon is never overwritten. The first free PC
        // position is used instead.
        if (atTo != null && !already) to = null;           // case occupee -> premier libre
        if (to == null) to = pc.getFirstAvailablePosition();
        // This is checked before detach, so a full PC returns with the party untouched.
        if (to == null) {
            PcSlot.LOG.info("party->pc {} vanilla: pc full", name);
            return; // pas de place -> laisse vanilla
        }
        if (!already && !PcSlot.detach(party, from, pokemon)) {
            PcSlot.LOG.warn("party->pc {} vanilla: detach from party@{} failed", name, from.getSlot());
            return; // laisse vanilla
        }
        try {
            if (!already) pc.set(to, pokemon);
            // Removes every remaining party entry with this UUID. This also runs when already is
            // true.
            PcSlot.purgeParty(party, pokemon.getUuid());
            PcSlot.LOG.info("party->pc {} {} done -> pc@{} alreadyThere={} coords={}", name, pokemon.getUuid(), to, already, PcSlot.coords(pokemon));
            ci.cancel(); // vanilla ne repasse pas
        } catch (Throwable t) {
            PcSlot.LOG.warn("party->pc {} {} pc.set failed, back to party@{}: {}", name, pokemon.getUuid(), from.getSlot(), t.toString());
            // The Pokemon goes back to its original party slot. ci is not cancelled, so the
            // original handler still runs afterwards.
            party.set(from, pokemon); // rien n'est perdu, on remet la team
        }
    }

    // Nombre de cases occupees dans la team (6 cases)
    private static int occupied(PlayerPartyStore store) {
        int count = 0;
        // Fixed scan of party positions 0 to 5.
        for (int slot = 0; slot < 6; slot++) {
            if (store.get(new PartyPosition(slot)) != null) {
                count++;
            }
        }
        return count;
    }
}
