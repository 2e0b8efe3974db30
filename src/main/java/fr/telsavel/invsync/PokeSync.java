/*
 * Saves a player's party and PC stores as two files in a directory named after the player's UUID,
 * and restores them into the live stores when both are empty. save serialises each store with
 * saveToNBT and passes the result to writeNbt, which writes a ".tmp" sibling and then moves it
 * over the target. apply loads the files, sets the starter flags and ends by calling resyncClient,
 * which sends the party, a party-reference packet and the PC to the client. save, apply and
 * resyncClient each catch Throwable and only log it, so callers never see an exception.
 */
package fr.telsavel.invsync;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData;
import com.cobblemon.mod.common.net.messages.client.storage.party.SetPartyReferencePacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File-backed Cobblemon party + PC persistence, stored in
 * {@code /home/cobblemon/shared/pokesync/<uuid>/{party.dat,pc.dat}} via
 * {@code saveToNBT} / {@code loadFromNBT}.
 */
final class PokeSync {

    private static final Logger LOG = LoggerFactory.getLogger("telsavel-pokesync");
    private static final Path DIR = Path.of("/home/cobblemon/shared/pokesync");

    private PokeSync() {}

    /** Dump this player's live party+PC to the shared dir. */
    static void save(class_3222 player) {
        // When player is null or method_31481 is true, nothing is written and no directory is
        // created.
        if (player == null || player.method_31481()) return;
        try {
            class_5455.class_6890 reg = player.field_13995.method_30611();
            Path dir = dirOf(player.method_5667());
            // This does not fail if the directory already exists, so repeated saves reuse it.
            Files.createDirectories(dir);
            PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
            PlayerPartyStore party = storage.getParty(player);
            PCStore pc = storage.getPC(player);
            // The party is written before the PC. If the PC write throws, party.dat has already
            // been replaced, so the two files can come from different saves.
            writeNbt(dir.resolve("party.dat"), party.saveToNBT(new class_2487(), reg));
            writeNbt(dir.resolve("pc.dat"), pc.saveToNBT(new class_2487(), reg));
        } catch (Throwable t) {
            LOG.warn("save failed for {}: {}", player.method_5820(), t.toString());
        }
    }

    /** If this player's live store is empty, load their latest dump and push to client. */
    static void apply(class_3222 player) {
        if (player == null || player.method_31481()) return;
        Path dir = dirOf(player.method_5667());
        try {
            class_5455.class_6890 reg = player.field_13995.method_30611();
            PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
            PlayerPartyStore party = storage.getParty(player);
            PCStore pc = storage.getPC(player);

            boolean partyEmpty = party.isEmpty();
            boolean pcEmpty = !pc.iterator().hasNext();

            // The files are loaded only when both stores are empty. A player with even one Pokémon
            // in the party or the PC keeps the live data, and the files are ignored.
            if (partyEmpty && pcEmpty) {
                Path partyF = dir.resolve("party.dat");
                Path pcF = dir.resolve("pc.dat");

                // Each file is checked on its own. A missing party.dat leaves the party untouched
                // while pc.dat can still be loaded.
                if (Files.isRegularFile(partyF)) {
                    class_2487 nbt = class_2507.method_30613(partyF, class_2505.method_53898());
                    if (nbt != null) party.loadFromNBT(nbt, reg);
                }
                if (Files.isRegularFile(pcF)) {
                    class_2487 nbt = class_2507.method_30613(pcF, class_2505.method_53898());
                    if (nbt != null) {
                        pc.loadFromNBT(nbt, reg);
                        // Only the PC is sent here; the party reaches the client through
                        // resyncClient at the end of apply.
                        pc.sendTo(player);
                    }
                }
            }

            // Mark the starter as already chosen so the starter prompt is skipped.
            GeneralPlayerData data =
                    Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(player);
            // This check does not depend on the emptiness test, so the flags are set even when no
            // file was loaded.
            if (data != null && !data.getStarterSelected()) {
                data.setStarterPrompted(true);
                data.setStarterSelected(true);
                data.setPartySelectTutorialDone(true);
                data.sendToPlayer(player);
            }

            // resyncClient calls onPlayerDataSync again, so it runs twice for each apply.
            storage.onPlayerDataSync(player);
            resyncClient(player);
        } catch (Throwable t) {
            LOG.warn("apply failed for {}: {}", player.method_5820(), t.toString());
        }
    }

    // --- client re-render -------------------------------------------------

    /**
     * Re-push the player's party + PC to their client via Cobblemon's own network
     * API, along with the party reference packet.
     *
     * @return true when the packets were dispatched
     */
    static boolean resyncClient(class_3222 player) {
        if (player == null || player.method_31481()) return false;
        try {
            PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
            PlayerPartyStore party = storage.getParty(player);
            PCStore pc = storage.getPC(player);
            storage.onPlayerDataSync(player);
            party.sendTo(player);
            // The order is party contents, then the reference to the party's UUID, then the PC.
            new SetPartyReferencePacket(party.getUuid())
                    .sendToPlayer(player);
            pc.sendTo(player);
            int slots = 0;
            // The count over the six party positions only feeds the log line below.
            for (int i = 0; i < 6; i++) if (party.get(new PartyPosition(i)) != null) slots++;
            LOG.info("resyncClient {} partySlots={} (sendTo + SetPartyReference)", player.method_5820(), slots);
            return true;
        } catch (Throwable t) {
            LOG.warn("resyncClient failed for {}: {}", player.method_5820(), t.toString());
            return false;
        }
    }

    /** Write to a temporary sibling file, then move it over the target. */
    private static void writeNbt(Path target, class_2487 data) throws Exception {
        // The name gains ".tmp" in the same directory, for example party.dat becomes
        // party.dat.tmp.
        Path tmp = target.resolveSibling(target.getFileName().toString() + ".tmp");
        class_2507.method_30614(data, tmp);
        try {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception atomicFailed) {
            // If ATOMIC_MOVE throws, a plain replacing move is tried. If that also fails, the
            // exception reaches save, which logs it and leaves the ".tmp" file in place.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path dirOf(UUID uuid) {
        return DIR.resolve(uuid.toString());
    }
}
