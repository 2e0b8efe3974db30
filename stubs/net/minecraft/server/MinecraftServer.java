/*
 * Stand-in for Minecraft's dedicated server: it starts the mods through the stand-in Fabric Loader,
 * keeps the online players, the operators and the command dispatcher, and fires the Fabric events
 * when a player joins or leaves, on each tick and when it stops.
 */
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Set<String> operators = new HashSet<>();

    public MinecraftServer() {
        FabricLoader.runEntrypoints();
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners())
            callback.register(dispatcher, registries, null);
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getRegistryManager */
    public class_5455.class_6890 method_30611() {
        return registries;
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return dispatcher;
    }

    public void op(String name) {
        operators.add(name);
    }

    public class_3222 join(String name) {
        class_3222 player = new class_3222(this, name);
        playerManager.method_14571().add(player);
        System.out.println(name + " joined the game");
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners())
            listener.onPlayReady(new class_3244(player), null, this);
        return player;
    }

    public void leave(class_3222 player) {
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners())
            listener.onPlayDisconnect(new class_3244(player), this);
        playerManager.method_14571().remove(player);
        player.remove();
        System.out.println(player.method_5820() + " left the game");
    }

    public void tick() {
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(this);
    }

    public void stop() {
        for (ServerLifecycleEvents.ServerStopping listener : ServerLifecycleEvents.SERVER_STOPPING.listeners())
            listener.onServerStopping(this);
        System.out.println("Server stopped");
    }

    /**
     * Runs a typed command for a player (level 4 when opped, else 0) or, with no player, for the
     * console (level 4). An unknown or refused command is told in red.
     */
    public int command(class_3222 player, String line) {
        int level = player == null || operators.contains(player.method_5820()) ? 4 : 0;
        class_2168 source = new class_2168(this, player, level);
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1079));
            return 0;
        }
    }
}
