/*
 * Rewrites the party and PC iterables passed to TMMoveManager.scheduleFullSyncFromStores as the
 * method is entered, so the method iterates a list copied on the calling thread. Both hooks share
 * the snapshot helper. With require 0, nothing is injected when the signature is absent.
 */
package fr.telsavel.invsync.mixin;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Remplace les stores party/PC passes a TMMoveManager.scheduleFullSyncFromStores
 * par une copie faite dans le thread appelant. En cas de
 * ConcurrentModificationException, la copie est retentee une fois ; sinon la
 * liste (eventuellement partielle ou vide) est utilisee.
 */
@Mixin(targets = "com.cobblemon.mod.common.api.tms.TMMoveManager", remap = false)
public class TmSyncSafeMixin {

    private static final Logger LOG = LoggerFactory.getLogger("telsavel-invsync");

    /**
     * Ordinal 0 is the first Iterable parameter, the parties; ordinal 1 below is the PCs.
     */
    @ModifyVariable(method = "scheduleFullSyncFromStores(Ljava/lang/Iterable;Ljava/lang/Iterable;I)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private Iterable<?> telsavel$copyParty(Iterable<?> parties) {
        return snapshot("party", parties);
    }

    @ModifyVariable(method = "scheduleFullSyncFromStores(Ljava/lang/Iterable;Ljava/lang/Iterable;I)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 1, require = 0)
    private Iterable<?> telsavel$copyPc(Iterable<?> pcs) {
        return snapshot("pc", pcs);
    }

    private static Iterable<?> snapshot(String kind, Iterable<?> in) {
        List<Object> out = new ArrayList<>();
        if (in == null) return out;
        try {
            for (Object o : in) if (o != null) out.add(o);
        } catch (ConcurrentModificationException cme) {
            LOG.warn("TM sync: CME en snapshot {} — retry", kind);
            // Clearing first keeps the retry from duplicating entries: if the first pass copied 3
            // of 5 stores before the exception, skipping this would leave 3 + 5 = 8 entries.
            out.clear();
            try {
                for (Object o : in) if (o != null) out.add(o);
            } catch (ConcurrentModificationException cme2) {
                LOG.warn("TM sync: CME {} persistante — sync partiel ({})", kind, out.size());
            }
        } catch (Throwable t) {
            LOG.warn("TM sync: snapshot {} échoué: {}", kind, t.toString());
        }
        return out;
    }
}
