// Stand-in for the game's HolderLookup (the game supplies the real interface).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Holder<T> getOrThrow(ResourceKey<T> key);

    interface Provider {
        <T> HolderLookup<T> lookupOrThrow(ResourceKey<T> registry);
    }
}
