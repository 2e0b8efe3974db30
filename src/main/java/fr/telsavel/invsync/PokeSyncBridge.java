package fr.telsavel.invsync;

import net.minecraft.class_3222;

/**
 * Public static facade over the package-private {@link PokeSync}; it only delegates.
 */
public final class PokeSyncBridge {
    private PokeSyncBridge() {}

    /** Re-push the player's party + PC to their client. */
    public static void resync(class_3222 player) {
        // The boolean result is dropped, so callers cannot tell whether a resync failed.
        PokeSync.resyncClient(player);
    }
}
