// Stand-in for the game's GameType (the game supplies the real enum).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE
}
