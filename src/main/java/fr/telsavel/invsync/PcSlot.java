package fr.telsavel.invsync;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.api.storage.StorePosition;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.net.messages.client.storage.RemoveClientPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers to read, and empty, a Cobblemon storage slot server-side.
 *
 * <p>{@link #at} reads a slot with the typed position matching the concrete
 * store ({@link PCPosition} for the PC, {@link PartyPosition} for a party).
 * {@link #detach} first tries {@code remove()} when the Pokémon's coordinates
 * point at this store; otherwise it performs a fallback: recall, blank the slot
 * via a private accessor, forget the UUID in {@code pokemonByUuid}, then
 * broadcast a client "remove" packet.
 */
public final class PcSlot {
    public static final Logger LOG = LoggerFactory.getLogger("telsavel-pcslot");

    private PcSlot() {}

    // --- typed reads ------------------------------------------------------

    /** Resolve the slot and return the Pokémon in it, using the right typed lookup. */
    public static Pokemon at(PokemonStore<?> store, StorePosition pos) {
        // Both the store and the position must match the same kind. A mismatched pair, such as a
        // PC store with a party position, returns null just like an empty slot.
        if (store instanceof PCStore pc && pos instanceof PCPosition pcPos) {
            return pc.get(pcPos);
        }
        if (store instanceof PartyStore party && pos instanceof PartyPosition partyPos) {
            return party.get(partyPos);
        }
        return null;
    }

    /** Short human label for a store. */
    public static String kind(PokemonStore<?> store) {
        if (store instanceof PCStore) return "pc";
        if (store instanceof PartyStore) return "party";
        // A null store gets a label instead of throwing, so log calls can pass any store.
        return store == null ? "null" : store.getClass().getSimpleName();
    }

    /** Where the Pokémon thinks it lives (debug / diagnostics). */
    public static String coords(Pokemon p) {
        // This is diagnostic only. Any failure, including a null Pokémon, yields "?" rather than
        // breaking the log line.
        try {
            StoreCoordinates<?> sc = p.getStoreCoordinates().get();
            return sc == null ? "none" : kind(sc.getStore()) + "@" + sc.getPosition();
        } catch (Throwable t) {
            return "?";
        }
    }

    // --- forced purge by UUID ---------------------------------------------

    /**
     * Remove a Pokémon by UUID from the PARTY, iterating the six {@link PartyPosition}s.
     */
    public static void purgeParty(PlayerPartyStore party, UUID id) {
        if (party == null || id == null) {
            LOG.info("purgeParty skip: party={} id={}", party != null, id);
            return;
        }
        // Slots 0 to 5. The loop does not stop at the first match, so every slot holding this UUID
        // is detached.
        for (int i = 0; i < 6; i++) {
            PartyPosition pos = new PartyPosition(i);
            Pokemon current = party.get(pos);
            if (current == null || !id.equals(current.getUuid())) continue;
            boolean empty = detach(party, pos, current);
            LOG.info("purgeParty {} party@{} detached={}", id, i, empty);
        }
    }

    /**
     * Remove a Pokémon by UUID from the PC, scanning every box and each of its
     * 30 slots. A box with a negative number is addressed by its ordinal.
     */
    public static void purgePc(PCStore pc, UUID id) {
        if (pc == null || id == null) {
            LOG.info("purgePc skip: pc={} id={}", pc != null, id);
            return;
        }
        // Counts boxes in getBoxes() order. It is used only when a box reports a negative number,
        // so a third box reporting -1 is addressed as box 2.
        int ord = 0;
        for (PCBox box : pc.getBoxes()) {
            int boxNum = box.getBoxNumber();
            if (boxNum < 0) boxNum = ord;
            // Each box is scanned as exactly 30 slots, 0 to 29. Every match is detached, not just
            // the first.
            for (int slot = 0; slot < 30; slot++) {
                PCPosition pos = new PCPosition(boxNum, slot);
                Pokemon current = pc.get(pos);
                if (current == null || !id.equals(current.getUuid())) continue;
                boolean empty = detach(pc, pos, current);
                LOG.info("purgePc {} pc@{}/{} detached={}", id, boxNum, slot, empty);
            }
            // Advances for every box, numbered or not, so it always equals the box's index in
            // iteration order.
            ord++;
        }
    }

    // --- detach -----------------------------------------------------------

    /**
     * Empty {@code pos} and tell the client.
     *
     * <ul>
     *   <li>If {@code storeCoordinates} points to this very store and
     *       {@code remove} succeeds, returns true.</li>
     *   <li>Otherwise, if the slot holds this Pokémon, blank it directly, forget
     *       the UUID in the cache and send a REMOVE packet to the observers;
     *       returns true only if the slot is empty afterwards. Coordinates are
     *       only cleared when they point to this store.</li>
     * </ul>
     */
    public static boolean detach(PokemonStore<?> store, StorePosition pos, Pokemon pokemon) {
        if (store == null || pos == null || pokemon == null) {
            LOG.info("detach skip: store={} pos={} pokemon={}", kind(store), pos, pokemon != null);
            return false;
        }

        StoreCoordinates<?> coords = null;
        // A failure reading coordinates is treated the same as having no coordinates.
        try { coords = pokemon.getStoreCoordinates().get(); } catch (Throwable ignored) {}
        // Reference identity: only this exact store instance counts, not an equal one.
        boolean sameStore = coords != null && coords.getStore() == store;

        // Fast path: the Pokémon belongs to this store, let Cobblemon remove it.
        if (sameStore && store.remove(pokemon)) {
            LOG.info("detach {} from {}@{} via remove()", pokemon.getUuid(), kind(store), pos);
            return true;
        }

        // Refuse to touch a slot that does not actually hold this Pokémon.
        Pokemon current = at(store, pos);
        // Leaves the slot untouched and returns false if it holds nothing or a different Pokémon.
        if (current == null || !pokemon.getUuid().equals(current.getUuid())) {
            LOG.info("detach {} from {}@{} refused: slot holds {} (coords {})",
                    pokemon.getUuid(), kind(store), pos,
                    current == null ? "nothing" : current.getUuid(), coords(pokemon));
            return false;
        }

        // Be sure nothing is still live in the world.
        if (coords == null || sameStore) {
            try { pokemon.recall(); } catch (Throwable ignored) {}
        }

        // Fallback: blank the slot, drop the cached UUID, then notify observers.
        boolean blanked = blank(store, pos);
        boolean forgotten = forget(store, pokemon.getUuid());
        // Coordinates that point at another store are left as they are.
        if (sameStore) pokemon.getStoreCoordinates().set(null);
        try {
            // A failed packet is logged but does not change the result.
            store.sendPacketToObservers(new RemoveClientPokemonPacket(store, pokemon.getUuid()));
        } catch (Throwable t) {
            LOG.warn("detach {} remove packet failed: {}", pokemon.getUuid(), t.toString());
        }

        // Returns true only if the slot reads empty now, whichever steps succeeded.
        boolean empty = at(store, pos) == null;
        LOG.info("detach {} from {}@{} fallback blank={} forget={} empty={} coords={}",
                pokemon.getUuid(), kind(store), pos, blanked, forgotten, empty, coords(pokemon));
        return empty;
    }

    /**
     * Clear the slot directly via the store's private {@code setAtPosition}.
     */
    private static boolean blank(PokemonStore<?> store, StorePosition pos) {
        try {
            Method m;
            // A mismatched store/position pair returns false without any reflection.
            if (store instanceof PCStore && pos instanceof PCPosition) {
                m = PCStore.class.getDeclaredMethod("setAtPosition", PCPosition.class, Pokemon.class);
            } else if (store instanceof PartyStore && pos instanceof PartyPosition) {
                m = PartyStore.class.getDeclaredMethod("setAtPosition", PartyPosition.class, Pokemon.class);
            } else {
                return false;
            }
            m.setAccessible(true);
            // Passing null as the Pokémon argument is what empties the slot.
            m.invoke(store, pos, null);
            return true;
        } catch (Throwable t) {
            // Any failure, whether a missing method, refused access or an exception thrown inside,
            // returns false.
            LOG.warn("blank {}@{} failed: {}", kind(store), pos, t.toString());
            return false;
        }
    }

    /** Drop the UUID from the store's private {@code pokemonByUuid} cache. */
    private static boolean forget(PokemonStore<?> store, UUID id) {
        try {
            // Looked up on PokemonStore itself, so the field must be declared there, not on a
            // subclass.
            Field f = PokemonStore.class.getDeclaredField("pokemonByUuid");
            f.setAccessible(true);
            Object map = f.get(store);
            // A null or non-map value returns false.
            if (!(map instanceof Map<?, ?> cache)) return false;
            // True only if the UUID was actually present.
            return cache.remove(id) != null;
        } catch (Throwable t) {
            LOG.warn("forget {} in {} failed: {}", id, kind(store), t.toString());
            return false;
        }
    }
}
