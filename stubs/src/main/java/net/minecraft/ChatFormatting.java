// Stand-in for the game's ChatFormatting (the game supplies the real enum): the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    YELLOW
}
