// Stand-in for Fabric Loader's client entry point type (the loader supplies the real one).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
