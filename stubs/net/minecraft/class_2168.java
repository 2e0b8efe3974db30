/*
 * Stand-in for Minecraft's ServerCommandSource (runtime name class_2168): who runs a command (a
 * player, or the console when there is none) and their permission level. Feedback goes to the
 * player's client or to the console.
 */
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        tell(message);
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        tell(message.get());
    }

    private void tell(class_2561 message) {
        if (player != null) player.client(message.toString());
        else System.out.println(message);
    }
}
