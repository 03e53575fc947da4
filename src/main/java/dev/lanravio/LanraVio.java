/*
 * Holds the mod's namespace and logger shared across the code, and builds identifiers in that
 * namespace.
 */
package dev.lanravio;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared constants and identifiers. */
public final class LanraVio {
    public static final String MOD_ID = "make_your_animations";
    public static final Logger LOGGER = LoggerFactory.getLogger("Make Your Animations");

    private LanraVio() {}

    public static Identifier id(String path) {
        // For example, id("x") names make_your_animations:x.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
