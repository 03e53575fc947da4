// Stand-in for the game's Registries (the game supplies the real class): the registry the mod names.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class Registries {
    public static final ResourceKey<WorldPreset> WORLD_PRESET =
            new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "worldgen/world_preset"));

    private Registries() {}
}
