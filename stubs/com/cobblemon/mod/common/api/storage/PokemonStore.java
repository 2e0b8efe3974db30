/*
 * Stand-in for Cobblemon's PokemonStore: numbered slots of Pokémon with a cache by UUID, the
 * player who observes it, and its contents to and from NBT.
 */
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.net.messages.client.storage.RemoveClientPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

public abstract class PokemonStore<T extends StorePosition> implements Iterable<Pokemon> {
    private final Map<UUID, Pokemon> pokemonByUuid = new HashMap<>();
    private final UUID uuid;
    protected final Pokemon[] slots;
    /** The online player who is sent what changes in this store. */
    public class_3222 observer;

    protected PokemonStore(UUID uuid, int size) {
        this.uuid = uuid;
        this.slots = new Pokemon[size];
    }

    protected abstract int index(T position);

    protected abstract T position(int index);

    /** Writes a slot, through the subclass's private setAtPosition. */
    protected abstract void place(T position, Pokemon pokemon);

    public UUID getUuid() {
        return uuid;
    }

    public Pokemon get(T position) {
        return slots[index(position)];
    }

    /** Places the Pokémon and points its store coordinates here. */
    public void set(T position, Pokemon pokemon) {
        place(position, pokemon);
        pokemon.getStoreCoordinates().set(new StoreCoordinates<>(this, position));
        pokemonByUuid.put(pokemon.getUuid(), pokemon);
    }

    public T getFirstAvailablePosition() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return position(i);
        return null;
    }

    public boolean isEmpty() {
        return !iterator().hasNext();
    }

    /** Empties the slot that the Pokémon's coordinates name, when they name this store and it is there. */
    @SuppressWarnings("unchecked")
    public boolean remove(Pokemon pokemon) {
        StoreCoordinates<?> at = pokemon.getStoreCoordinates().get();
        if (at == null || at.getStore() != this || get((T) at.getPosition()) != pokemon) return false;
        place((T) at.getPosition(), null);
        pokemonByUuid.remove(pokemon.getUuid());
        pokemon.getStoreCoordinates().set(null);
        sendPacketToObservers(new RemoveClientPokemonPacket(this, pokemon.getUuid()));
        return true;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).iterator();
    }

    public void sendPacketToObservers(Object packet) {
        if (observer != null) observer.client(packet.toString());
    }

    public void sendTo(class_3222 player) {
        StringJoiner shown = new StringJoiner(", ", getClass().getSimpleName() + " [", "]");
        for (int i = 0; i < slots.length; i++) if (slots[i] != null) shown.add(position(i) + "=" + slots[i]);
        player.client(shown.toString());
    }

    public class_2487 saveToNBT(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            class_2487 entry = new class_2487();
            entry.method_10569("Index", i);
            entry.method_10582("UUID", slots[i].getUuid().toString());
            entry.method_10582("Species", slots[i].getSpecies());
            list.add(entry);
        }
        nbt.method_10566("Pokemon", list);
        return nbt;
    }

    /** Replaces the whole contents with the Pokémon of the compound. */
    public PokemonStore<T> loadFromNBT(class_2487 nbt, class_7225.class_7874 registries) {
        for (int i = 0; i < slots.length; i++) if (slots[i] != null) place(position(i), null);
        pokemonByUuid.clear();
        class_2499 list = nbt.method_10554("Pokemon", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            set(position(entry.method_10550("Index")),
                    new Pokemon(UUID.fromString(entry.method_10558("UUID")), entry.method_10558("Species")));
        }
        return this;
    }
}
