// Stand-in for the game's WorldOptions (the game supplies the real class).
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
