// Stand-in for the game's RenderTarget (the game supplies the real class): holds no pixels.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
