/*
 * Keeps a player's inventory, ender chest, status effects and cursor stack in step across servers
 * that share one directory, with one file per player UUID whose owner and released fields act as a
 * hand-off lock. On join the player is queued in WAITING. Once MIN_WAIT_TICKS have passed, the
 * tick handler calls tryClaim, which waits for the previous owner to release the file (or takes
 * over after RELEASE_TIMEOUT_TICKS), applies it and writes a CLAIM that puts the player in OWNED.
 * While the player is owned, write runs every 20 ticks in PERIODIC mode; disconnect and server
 * stop write RELEASE and only then call PokeSync.save.
 */
package fr.telsavel.invsync;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * telsavel-invsync — synchronisation INVENTAIRE + MAINS + ÉQUIPEMENT joueur
 * (ainsi que coffre de l'Ender, effets et curseur) entre serveurs Cobblemon,
 * via un fichier partagé par joueur avec propriétaire et drapeau de libération.
 */
public final class InvSyncMod implements ModInitializer {
    private static final Logger LOG = LoggerFactory.getLogger("telsavel-invsync");
    /**
     * Every server must resolve this same directory, because ownership is only decided through the
     * files written here.
     */
    private static final Path DIR = Path.of("/home/cobblemon/shared/invsync");
    /**
     * Written as the owner of every file this server saves, so the owner checks only work if each
     * server runs from a working directory with a distinct name.
     */
    private static final String SELF = serverId();

    /**
     * Counted per player from join: the first tick after join gives 1, and claiming starts when
     * the count reaches 5.
     */
    private static final int MIN_WAIT_TICKS = 5;
    /**
     * 200 ticks, which is 10 s at 20 ticks per second; past this, an unreadable file or one still
     * held by another server no longer blocks the claim.
     */
    private static final int RELEASE_TIMEOUT_TICKS = 10 * 20;

    // join reçu → apply/claim après un court délai de tick serveur.
    private static final Map<UUID, Integer> WAITING = new ConcurrentHashMap<>();
    // joueurs dont le fichier est déjà appliqué ; seule l'écriture CLAIM est retentée.
    private static final Set<UUID> APPLIED = ConcurrentHashMap.newKeySet();
    // joueurs dont le fichier partagé est détenu par ce serveur
    private static final Set<UUID> OWNED = ConcurrentHashMap.newKeySet();
    // dernier contenu écrit + timestamp, pour réécrire périodiquement même si
    // inchangé (heartbeat) et éviter les écritures inutiles.
    private static final Map<UUID, class_2487> LAST_CONTENT = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_WRITE_MS = new ConcurrentHashMap<>();

    // renvoi différé unique de Party/PC au client, décompté en ticks.
    private static final Map<UUID, Integer> RESYNC_IN = new ConcurrentHashMap<>();

    /**
     * Incremented on every server tick and used only to run the periodic write once every 20
     * ticks.
     */
    private static int ticks;

    @Override
    public void onInitialize() {
        // A failure here is not fatal, since write creates the directory again before each save.
        try { Files.createDirectories(DIR); } catch (IOException ignored) {}

        // /invsync resync <joueur> et /invsync resync → renvoie Party/PC au
        // client demandé. Réservé aux opérateurs (perm 2).
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher));

        // Dropping ownership and the cached content makes write refuse every mode except CLAIM, so
        // the stale local inventory cannot overwrite the shared file before the remote copy has
        // been applied.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            if (player == null) return;
            UUID uuid = player.method_5667();
            OWNED.remove(uuid);
            LAST_CONTENT.remove(uuid);
            APPLIED.remove(uuid);
            WAITING.put(uuid, 0);
            // renvoi Party/PC différé de 40 ticks (≈ 2 s).
            RESYNC_IN.put(uuid, 40);
            LOG.info("join {} → waiting for release", player.method_5820());
        });

        // A RELEASE write only succeeds while the player is in OWNED, so a player who leaves
        // before the claim finished writes nothing and PokeSync.save is skipped.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            if (player == null) return;
            UUID uuid = player.method_5667();
            WAITING.remove(uuid);
            APPLIED.remove(uuid);
            RESYNC_IN.remove(uuid);
            if (write(player, Mode.RELEASE)) {
                // Pokémon sauvegardés seulement une fois la libération écrite.
                PokeSync.save(player);
            }
            // Cleared after the write, so the next join starts without cached content and the
            // dedup check cannot match an old snapshot.
            LAST_CONTENT.remove(uuid);
            LAST_WRITE_MS.remove(uuid);
        });

        ServerTickEvents.END_SERVER_TICK.register(InvSyncMod::onTick);

        // À l'arrêt du serveur, on force un write(RELEASE) + save Cobblemon
        // pour chaque joueur en ligne.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Same rule as on disconnect: PokeSync saves only for players whose RELEASE write
            // succeeded.
            for (class_3222 p : server.method_3760().method_14571()) {
                if (write(p, Mode.RELEASE)) PokeSync.save(p);
            }
        });

        LOG.info("telsavel-invsync ready (server={}) → {}", SELF, DIR);
    }

    /**
     * The "resync" literal alone runs resyncSelf on the command source's own player, while adding
     * a player argument runs resyncOther; both branches sit behind the permission check at level
     * 2.
     */
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("invsync")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("resync")
                        .executes(InvSyncMod::resyncSelf)
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(InvSyncMod::resyncOther)))
                );
    }

    /**
     * Any exception while fetching the source's player is answered with the usage hint, and the
     * command returns 0.
     */
    private static int resyncSelf(CommandContext<class_2168> ctx) {
        try {
            class_3222 player = ctx.getSource().method_9207();
            return resyncTell(ctx, player);
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Précise un joueur : /invsync resync <joueur>").method_27692(class_124.field_1079));
            return 0;
        }
    }

    private static int resyncOther(CommandContext<class_2168> ctx) {
        try {
            class_3222 target = class_2186.method_9315(ctx, "player");
            return resyncTell(ctx, target);
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Joueur introuvable.").method_27692(class_124.field_1079));
            return 0;
        }
    }

    /**
     * The command returns 1 when PokeSync.resyncClient reports success and 0 otherwise, with a
     * green or red message to match.
     */
    private static int resyncTell(CommandContext<class_2168> ctx, class_3222 target) {
        boolean ok = PokeSync.resyncClient(target);
        final String msg = ok
                ? "Party/PC renvoyés à " + target.method_5820()
                + " (aucune donnée effacée). Ferme le PC avant si tu l'avais ouvert."
                : "Échec resync pour " + target.method_5820() + ".";
        ctx.getSource().method_9226(() -> class_2561.method_43470(msg).method_27692(ok ? class_124.field_1077 : class_124.field_1079), true);
        return ok ? 1 : 0;
    }

    /**
     * Public entry point for a FORCE write, which skips the 30 s dedup but still needs ownership;
     * PokeSync saves only after the file write succeeded.
     */
    public static void save(class_3222 player) {
        if (write(player, Mode.FORCE)) PokeSync.save(player);
    }

    private static void onTick(MinecraftServer server) {
        ticks++;
        if (!WAITING.isEmpty()) {
            // For each waiting player the count climbs 1, 2, 3, 4 with no action; at 5 tryClaim
            // gets waited=5 and is retried on every later tick with a higher count until the claim
            // write succeeds and removes the entry.
            for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
                UUID uuid = player.method_5667();
                Integer w = WAITING.get(uuid);
                if (w == null) continue;
                int n = w + 1;
                WAITING.put(uuid, n);
                if (n < MIN_WAIT_TICKS) continue;
                tryClaim(player, n);
            }
        }

        // Renvoi Party/PC différé.
        if (!RESYNC_IN.isEmpty()) {
            for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
                UUID uuid = player.method_5667();
                Integer left = RESYNC_IN.get(uuid);
                if (left == null) continue;
                // Join stores 40, and each tick lowers it by one; 39 ticks later it holds 1, so
                // the resync fires on the 40th tick and the entry is removed so that it runs only
                // once.
                if (left <= 1) {
                    RESYNC_IN.remove(uuid);
                    PokeSync.resyncClient(player);
                } else {
                    RESYNC_IN.put(uuid, left - 1);
                }
            }
        }

        // sauvegarde périodique des joueurs qu'on a claimés (écriture si changement
        // ou toutes les 30 s comme heartbeat — la fonction write gère la dédup ET
        // le refus d'écriture si un autre serveur a pris le ownership du fichier).
        if (ticks % 20 == 0) {
            // Players still waiting to claim are not in OWNED, so write returns false for them
            // without touching their file.
            for (class_3222 p : server.method_3760().method_14571()) write(p, Mode.PERIODIC);
        }
    }

    /**
     * Reached each tick from MIN_WAIT_TICKS onward while the player stays in WAITING, with waited
     * being that player's tick count.
     */
    private static void tryClaim(class_3222 player, int waited) {
        UUID uuid = player.method_5667();
        Path path = fileOf(uuid);
        class_2487 data = null;
        // Applying the file again after a failed claim write would give or drop its cursor and
        // overflow stacks once more, so only the write is retried.
        if (APPLIED.contains(uuid)) {
            if (write(player, Mode.CLAIM)) WAITING.remove(uuid);
            return;
        }

        // When no file exists, data stays null and only PokeSync.apply runs, so the local
        // inventory is kept and then claimed.
        if (Files.isRegularFile(path)) {
            data = read(path);
            if (data == null) {
                // An unreadable file is retried on each tick until the timeout; after that, the
                // local inventory is kept and overwrites the file on claim.
                if (waited < RELEASE_TIMEOUT_TICKS) return;
                LOG.warn("unreadable inv file for {}, keeping local inventory", player.method_5820());
            }
        }

        if (data != null) {
            String owner = data.method_10558("owner");
            // A claim may proceed if the file was released, has no owner, or already names this
            // server. For example, with owner "a", released false and SELF "b", the player waits
            // and the message is logged only once, at waited=5.
            boolean ok = data.method_10577("released") || owner.isEmpty() || owner.equals(SELF);
            if (!ok) {
                if (waited == MIN_WAIT_TICKS)
                    LOG.info("{} waits release from {}", player.method_5820(), owner);
                if (waited < RELEASE_TIMEOUT_TICKS) return;
                LOG.warn("{}: {} never released, taking over",
                        player.method_5820(), owner);
            }
            apply(player, data);
        } else {
            // Aucun fichier lisible : seuls les Pokémon sont appliqués.
            PokeSync.apply(player);
        }

        // prise de propriété du fichier ; l'attente cesse dès que l'écriture réussit.
        APPLIED.add(uuid);
        // APPLIED is set before the write, so if the write fails, the next tick only retries the
        // write and does not apply the file again.
        if (write(player, Mode.CLAIM)) WAITING.remove(uuid);
    }

    private static void apply(class_3222 player, class_2487 data) {
        class_5455.class_6890 reg = player.field_13995.method_30611();
        class_1661 in = player.method_31548();
        // Counted only for the log line at the end.
        int beforeLive = countNonEmpty(in);

        // 9 and 10 are the NBT tag ids for a list and a compound, so a missing or differently
        // typed "inv" is treated as empty.
        class_2499 remoteInv = data.method_10573("inv", 9)
                ? data.method_10554("inv", 10)
                : new class_2499();
        int invalidStacks = 0;

        // 1) Vide tout l'inventaire, équipement (index 36-39) et main secondaire
        //    compris, puis le remplit depuis le fichier via la boucle ci-dessous.
        for (int i = 0; i < in.method_5439(); i++) in.method_5447(i, class_1799.field_8037);

        // 2) rejoue l'inventaire depuis le fichier (slots vanilla → index inventaire)
        for (int i = 0; i < remoteInv.size(); i++) {
            class_2487 e = remoteInv.method_10602(i);
            // The mask turns the signed byte into the range 0 to 255, so slot 150, stored as the
            // byte -106, reads back as 150.
            int slot = e.method_10571("Slot") & 0xFF;
            class_1799 stack = decodeStack(reg, e);
            // A stack that cannot be decoded is counted for the log and dropped.
            if (stack.method_7960()) {
                invalidStacks++;
                continue;
            }

            // Slots 0 to 35 keep their index, 100 to 103 map to 36 to 39 (102 becomes 38), and 150
            // maps to 40; any other value gives -1.
            int idx = slot < 36 ? slot
                    : (slot >= 100 && slot < 104) ? 36 + (slot - 100)
                    : slot == 150 ? 40
                    : -1;
            // A stack is placed only in an empty slot that is in range, so a duplicate slot entry
            // or an unknown slot is handed to giveOrDrop instead of replacing an item.
            if (idx >= 0 && idx < in.method_5439() && in.method_5438(idx).method_7960()) {
                in.method_5447(idx, stack);
            } else {
                giveOrDrop(player, stack);
            }
        }

        if (data.method_10545("sel")) {
            int sel = data.method_10550("sel");
            // Only values from 0 to 8 are accepted; anything else leaves the current selection as
            // it is.
            if (sel >= 0 && sel < 9) in.field_7545 = sel;
        }

        if (data.method_10573("ender", 9)) {
            // A failure is logged and the rest of the apply continues.
            try { player.method_7274().method_7659(data.method_10554("ender", 10), reg); }
            catch (Exception e) { LOG.warn("apply ender failed: {}", e.toString()); }
        }
        // readEffects replaces all current effects with those from the file.
        if (data.method_10573("eff", 9)) readEffects(player, data.method_10554("eff", 10));

        // The saved cursor stack is not placed back on the cursor; it goes into the inventory, or
        // onto the ground if it does not fit.
        if (data.method_10545("cursor")) {
            try {
                Optional<class_1799> c = class_1799.method_57360(reg, data.method_10580("cursor"));
                if (c != null && c.isPresent() && !c.get().method_7960()) giveOrDrop(player, c.get());
            } catch (Exception ignored) {}
        }

        if (player.field_7498 != null) player.field_7498.method_7623();
        // The identity check avoids calling the method twice when both fields refer to the same
        // handler.
        if (player.field_7512 != null && player.field_7512 != player.field_7498) {
            player.field_7512.method_7623();
        }
        LOG.info("applied {} from {} remote={} before={} after={} failed={}",
                player.method_5820(), data.method_10558("owner"), remoteInv.size(), beforeLive,
                countNonEmpty(in), invalidStacks);
        // Pokémon : application via PokeSync.
        PokeSync.apply(player);
    }

    /**
     * The stack is dropped only when insertion reports failure and the stack is still non-empty.
     */
    private static void giveOrDrop(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack) && !stack.method_7960())
            player.method_7328(stack, false);
    }

    /**
     * CLAIM is the only mode allowed without ownership and the only one that skips the owner
     * check; PERIODIC is the only mode subject to the 30 s dedup; RELEASE stores released=true and
     * removes the player from OWNED.
     */
    private enum Mode { CLAIM, PERIODIC, FORCE, RELEASE }

    /**
     * Écrit l'état du joueur dans le fichier partagé, avec détection de propriété.
     *
     * @return vrai si le fichier a été écrit ou était déjà à jour.
     */
    private static synchronized boolean write(class_3222 player, Mode mode) {
        // Synchronized, so the tick, disconnect and stopping handlers never interleave their
        // check, write and move inside this process.
        if (player == null) return false;
        MinecraftServer server = player.field_13995;
        if (server == null) return false;
        UUID uuid = player.method_5667();
        // Ownership gate: only CLAIM may write a file this server does not currently hold.
        if (mode != Mode.CLAIM && !OWNED.contains(uuid)) return false;

        boolean released = mode == Mode.RELEASE;
        boolean forceWrite = mode != Mode.PERIODIC;

        Path path = fileOf(uuid);
        class_5455.class_6890 reg = server.method_30611();

        int liveCount;
        class_2487 content;
        try {
            class_1661 in = player.method_31548();
            liveCount = countNonEmpty(in);
            content = new class_2487();
            content.method_10569("sel", in.field_7545);

            // inventaire principal + armure + main secondaire, avec leurs slots vanilla.
            content.method_10566("inv", in.method_7384(new class_2499()));

            content.method_10566("ender", player.method_7274().method_7660(reg));
            content.method_10566("eff", writeEffects(player));

            class_1799 cursor = player.field_7512 != null
                    ? player.field_7512.method_34255() : class_1799.field_8037;
            if (cursor != null && !cursor.method_7960()) {
                class_2520 enc = cursor.method_57358(reg);
                if (enc != null) content.method_10566("cursor", enc);
            }
        } catch (Exception e) {
            LOG.warn("inv snapshot failed for {}: {}", player.method_5820(), e.toString());
            return false;
        }

        long now = System.currentTimeMillis();
        class_2487 previous = LAST_CONTENT.get(uuid);
        Long lastWrite = LAST_WRITE_MS.get(uuid);
        // For example, a PERIODIC call every 20 ticks with an unchanged inventory writes at most
        // about once every 30 s, which acts as the heartbeat, and returns true in between as if
        // the write had happened.
        boolean unchanged = content.equals(previous)
                && lastWrite != null && now - lastWrite < 30_000L;
        if (!forceWrite && unchanged) return true;

        // If another server has written its own name into the file, this server gives up ownership
        // for good and writes nothing more until the player rejoins and claims again.
        if (mode != Mode.CLAIM && Files.isRegularFile(path)) {
            class_2487 existing = read(path);
            if (existing != null) {
                String owner = existing.method_10558("owner");
                if (!owner.isEmpty() && !owner.equals(SELF)) {
                    OWNED.remove(uuid);
                    LOG.warn("{} is now owned by {}, {} stops writing", player.method_5820(), owner, SELF);
                    return false;
                }
            }
        }

        // The metadata goes on a copy, so LAST_CONTENT holds only the player state; otherwise the
        // changing "t" value would make every comparison differ.
        class_2487 data = content.method_10553();
        data.method_10569("v", 4);
        data.method_10544("t", now);
        data.method_10582("owner", SELF);
        data.method_10556("released", released);

        // The temporary name includes SELF, so two servers saving the same player never share a
        // temporary file; the atomic move falls back to a plain replace when the atomic move
        // fails.
        Path tmp = path.resolveSibling(path.getFileName() + "." + SELF + ".tmp");
        try {
            Files.createDirectories(DIR);
            class_2507.method_30614(data, tmp);
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
            LAST_CONTENT.put(uuid, content);
            LAST_WRITE_MS.put(uuid, now);
            // Ownership changes only after the move succeeded, so a failed CLAIM leaves the player
            // waiting and unowned.
            if (mode == Mode.CLAIM) OWNED.add(uuid);
            else if (released) OWNED.remove(uuid);
            if (forceWrite || !content.equals(previous))
                LOG.info("saved {} live={} ({})", player.method_5820(), liveCount, mode.name().toLowerCase());
            return true;
        } catch (Exception e) {
            LOG.warn("inv save failed for {}: {}", player.method_5820(), e.toString());
            return false;
        } finally {
            // Removes the temporary file if the write or move failed; after a successful move it
            // no longer exists.
            try { Files.deleteIfExists(tmp); } catch (Exception ignored) {}
        }
    }

    /**
     * Returns null on any error, which callers treat as an unreadable file.
     */
    private static class_2487 read(Path p) {
        try { return class_2507.method_30613(p, class_2505.method_53898()); }
        catch (Exception e) { return null; }
    }

    /**
     * Tries the whole entry first, then a copy with "Slot" removed through the second decoder, and
     * returns the empty stack when both fail, which apply counts as invalid.
     */
    private static class_1799 decodeStack(class_7225.class_7874 reg, class_2487 entry) {
        try {
            Optional<class_1799> decoded = class_1799.method_57360(reg, entry);
            if (decoded != null && decoded.isPresent() && !decoded.get().method_7960())
                return decoded.get();
        } catch (Exception ignored) {}

        try {
            class_2487 withoutSlot = entry.method_10553();
            withoutSlot.method_10551("Slot");
            class_1799 stack = class_1799.method_57359(reg, withoutSlot);
            if (stack != null && !stack.method_7960()) return stack;
        } catch (Exception ignored) {}

        return class_1799.field_8037;
    }

    /**
     * Counts non-null, non-empty stacks across every slot of the inventory, for log lines only.
     */
    private static int countNonEmpty(class_1661 in) {
        int n = 0;
        for (int i = 0; i < in.method_5439(); i++) {
            class_1799 s = in.method_5438(i);
            if (s != null && !s.method_7960()) n++;
        }
        return n;
    }

    /**
     * Effects whose encoding is not a compound are left out of the list.
     */
    private static class_2499 writeEffects(class_3222 player) {
        class_2499 out = new class_2499();
        for (class_1293 eff : player.method_6026()) {
            if (eff == null) continue;
            if (!(eff.method_5582() instanceof class_2487 c)) continue;
            out.add(c);
        }
        return out;
    }

    private static void readEffects(class_3222 player, class_2499 effects) {
        // Iterates a copy because removing effects changes the collection being read.
        for (class_1293 eff : new ArrayList<>(player.method_6026()))
            player.method_6016(eff.method_5579());
        // Each entry is decoded on its own, so one bad effect is skipped without losing the
        // others.
        for (int i = 0; i < effects.size(); i++) {
            try {
                class_1293 eff = class_1293.method_5583(effects.method_10602(i));
                if (eff != null) player.method_6092(new class_1293(eff));
            } catch (Exception ignored) {}
        }
    }

    private static String serverId() {
        // nom du répertoire de travail comme identifiant de serveur.
        Path cwd = Path.of("").toAbsolutePath();
        Path name = cwd.getFileName();
        // Falls back to "unknown" when the path has no file name, such as when the server runs
        // from the filesystem root.
        return name == null ? "unknown" : name.toString();
    }

    private static Path fileOf(UUID uuid) {
        // One file per player, named after the UUID with a ".dat" extension, inside DIR.
        return DIR.resolve(uuid.toString() + ".dat");
    }
}
