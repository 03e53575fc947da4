// Stand-in for the game's Screenshot (the game supplies the real class). There are no pixels
// here, so a screenshot is inert: it only says which file it would write.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        System.out.println("[stand-in] no pixels here; screenshot " + name + " not taken");
    }
}
