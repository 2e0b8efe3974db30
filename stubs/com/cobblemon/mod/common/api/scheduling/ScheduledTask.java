/*
 * Stand-in for Cobblemon's ScheduledTask: an action (a Kotlin function) run once, when its delay
 * has passed. The scheduler, here the list of waiting tasks, is ticked by the server at 20 ticks a
 * second.
 */
package com.cobblemon.mod.common.api.scheduling;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class ScheduledTask {
    private static final List<ScheduledTask> WAITING = new ArrayList<>();

    static {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ScheduledTask task : new ArrayList<>(WAITING)) {
                if (task.expired) WAITING.remove(task);
                else task.update(0.05F);
            }
        });
    }

    private final Function1<ScheduledTask, Unit> action;
    private float secondsLeft;
    private boolean expired;

    public ScheduledTask(float delaySeconds, Function1<ScheduledTask, Unit> action) {
        this.action = action;
        this.secondsLeft = delaySeconds;
        WAITING.add(this);
    }

    public void update(float deltaSeconds) {
        secondsLeft -= deltaSeconds;
        if (expired || secondsLeft > 0) return;
        expired = true;
        action.invoke(this);
    }
}
