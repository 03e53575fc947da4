// Stand-in for the game's Util (the game supplies the real class). Opening a folder in the
// system's file manager is inert here: it only says which folder it would open.
package net.minecraft;

import java.nio.file.Path;

public final class Util {
    private Util() {}

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        public void openPath(Path path) {
            System.out.println("[stand-in] would open the folder " + path.toAbsolutePath());
        }
    }
}
