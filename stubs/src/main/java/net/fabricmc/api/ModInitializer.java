// Stand-in for Fabric Loader's main entry point type (the loader supplies the real one).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
