/*
 * Wraps each Function1.invoke call inside ScheduledTask.update, so an exception thrown by the
 * scheduled action is logged and swallowed instead of leaving update. With require 0, nothing is
 * redirected when that call site is missing.
 */
package fr.telsavel.invsync.mixin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Entoure l action executee par ScheduledTask.update : une erreur est
 * journalisee puis ignoree au lieu d etre propagee.
 */
@Mixin(targets = "com.cobblemon.mod.common.api.scheduling.ScheduledTask", remap = false)
public class ScheduledTaskSafeMixin {

    private static final Logger LOG = LoggerFactory.getLogger("telsavel-invsync");

    @SuppressWarnings("rawtypes")
    @Redirect(method = "update(F)V",
            at = @At(value = "INVOKE",
                     target = "Lkotlin/jvm/functions/Function1;invoke(Ljava/lang/Object;)Ljava/lang/Object;"),
            require = 0)
    private Object telsavel$safeAction(Function1 action, Object arg) {
        try {
            return action.invoke(arg);
        } catch (Throwable t) {
            LOG.warn("Cobblemon ScheduledTask erreur ignorée (anti-crash join): {}", t.toString());
            // Unit.INSTANCE is returned in place of the action's result, the same value a
            // Unit-returning Kotlin action yields.
            return Unit.INSTANCE; // pas de rethrow
        }
    }
}
