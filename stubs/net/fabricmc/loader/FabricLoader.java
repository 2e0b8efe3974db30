/*
 * Stand-in for Fabric Loader, started as a Java agent (the Premain-Class of the -host jar). It
 * reads every fabric.mod.json on the class path, boots Mixin (sponge-mixin, the real library) with
 * the mixins configs they list and has it weave each class as it loads; when the server starts it
 * calls the mods' "main" entrypoints.
 */
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class FabricLoader {
    private FabricLoader() {}

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            MixinBootstrap.init();
            for (String config : fromModJsons("mixins")) Mixins.addConfiguration(config);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            // Without this switch Mixin applies nothing, and says nothing.
            MixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = MixinService.transformers.createTransformer();
            // Makes Mixin read its configs now, so that a broken one fails the start.
            transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), FabricLoader.class.getName());
            instrumentation.addTransformer(new Weaver(transformer));
        } catch (Throwable t) {
            halt(t);
        }
    }

    /** Calls every mod's "main" entrypoint. */
    public static void runEntrypoints() {
        for (String name : fromModJsons("main")) {
            try {
                ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start " + name, e);
            }
        }
    }

    /** The strings of the arrays named key in every fabric.mod.json on the class path. */
    private static List<String> fromModJsons(String key) {
        List<String> out = new ArrayList<>();
        Pattern array = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)]");
        Pattern string = Pattern.compile("\"([^\"]*)\"");
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                String json;
                try (InputStream in = url.openStream()) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (Matcher m = array.matcher(json); m.find(); ) {
                    for (Matcher s = string.matcher(m.group(1)); s.find(); ) out.add(s.group(1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** The JVM loads the unwoven class when a transformer throws, so a failure stops it here. */
    private static void halt(Throwable t) {
        t.printStackTrace();
        Runtime.getRuntime().halt(1);
    }

    private record Weaver(IMixinTransformer transformer) implements ClassFileTransformer {
        private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/",
                "org/spongepowered/", "org/objectweb/", "net/fabricmc/loader/"};

        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || name == null) return null;
            for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
            try {
                String className = name.replace('/', '.');
                byte[] woven = transformer.transformClassBytes(className, className, bytes);
                return woven == bytes ? null : woven;
            } catch (Throwable t) {
                halt(t);
                return null;
            }
        }
    }
}
