// Stand-in for the game's WorldPresets (the game supplies the real class): the preset the mod names.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldPresets {
    public static final ResourceKey<WorldPreset> FLAT = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "flat"));

    private WorldPresets() {}
}
