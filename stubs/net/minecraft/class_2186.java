/*
 * Stand-in for Minecraft's EntityArgumentType (runtime name class_2186): a player argument, typed
 * as a name and resolved to an online player.
 */
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 implements ArgumentType<String> {
    /** player */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    public String parse(String word) {
        return word;
    }

    /** getPlayer: the online player of that name, or a throw. */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().getServer().method_3760().byName(ctx.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
