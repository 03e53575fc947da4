// Stand-in for NeoForge's FMLPaths (the loader supplies the real enum): the config folder of the
// game directory the host runs in.
package net.neoforged.fml.loading;

import host.Start;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Start.gameDir.resolve("config");
    }
}
