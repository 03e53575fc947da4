// Stand-in for the game's WorldDimensions (the game supplies the real class).
package net.minecraft.world.level.levelgen;

public class WorldDimensions {
}
