// Stand-in for the game's Difficulty (the game supplies the real enum).
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
