// Stand-in for NeoForge's Dist (the loader supplies the real enum).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
