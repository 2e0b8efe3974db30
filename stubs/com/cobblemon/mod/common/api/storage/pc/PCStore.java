/*
 * Stand-in for Cobblemon's PCStore: boxes of 30 slots.
 */
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Flattens 30 boxes of 30 slots into 900 slots, so box 2, slot 5 maps to index 65, and back.
 */
public class PCStore extends PokemonStore<PCPosition> {
    public static final int BOXES = 30;
    public static final int BOX_SIZE = 30;
    private final List<PCBox> boxes = new ArrayList<>();

    public PCStore(UUID uuid) {
        super(uuid, BOXES * BOX_SIZE);
        for (int box = 0; box < BOXES; box++) boxes.add(new PCBox(box));
    }

    public List<PCBox> getBoxes() {
        return boxes;
    }

    @Override
    protected int index(PCPosition position) {
        return position.getBox() * BOX_SIZE + position.getSlot();
    }

    @Override
    protected PCPosition position(int index) {
        return new PCPosition(index / BOX_SIZE, index % BOX_SIZE);
    }

    @Override
    protected void place(PCPosition position, Pokemon pokemon) {
        setAtPosition(position, pokemon);
    }

    private void setAtPosition(PCPosition position, Pokemon pokemon) {
        slots[index(position)] = pokemon;
    }
}
