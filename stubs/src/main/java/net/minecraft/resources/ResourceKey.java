// Stand-in for the game's ResourceKey (the game supplies the real class).
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}
