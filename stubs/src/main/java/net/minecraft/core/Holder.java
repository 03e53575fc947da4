// Stand-in for the game's Holder (the game supplies the real interface).
package net.minecraft.core;

public interface Holder<T> {
    T value();
}
