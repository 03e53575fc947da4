// Stand-in for Fabric Loader (the loader supplies the real one): the config folder of the game
// directory the host runs in.
package net.fabricmc.loader.api;

import host.Start;

import java.nio.file.Path;

public interface FabricLoader {
    Path getConfigDir();

    static FabricLoader getInstance() {
        return () -> Start.gameDir.resolve("config");
    }
}
