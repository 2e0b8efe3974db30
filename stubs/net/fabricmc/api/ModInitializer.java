/*
 * Stand-in for Fabric Loader's ModInitializer: a mod's "main" entrypoint. Fabric is not served by
 * any registry these machines reach.
 */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
