// Stand-in for the game's InputConstants (the game supplies the real class).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** No key: an unbound mapping. */
    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {}

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
