/*
 * Renders the local player in a rectangle through Compat.renderEntity, with a view the user can
 * turn and zoom. Mouse drags change yaw and pitch, scrolling changes zoom, and draw reads all
 * three along with the bounds.
 */
package dev.lanravio.client.gui;

import dev.lanravio.compat.Compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A draggable, zoomable live preview of the local player.
 */
public final class PlayerPreview {

    public int x0, y0, x1, y1;

    /**
     * The view starts turned 30 degrees, level, at normal zoom.
     */
    private float yaw = -30.0F;
    private float pitch = 0.0F;
    private float zoom = 1.0F;

    public void setBounds(final int x0, final int y0, final int x1, final int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public boolean contains(final double x, final double y) {
        return BaseScreen.inside(x, y, this.x0, this.y0, this.x1, this.y1);
    }

    public void drag(final double dx, final double dy) {
        // Yaw turns 1.2 degrees per pixel without limit; pitch moves 0.8 degrees per pixel
        // opposite to dy and is clamped to ±60.
        this.yaw += (float) dx * 1.2F;
        this.pitch = Math.max(-60.0F, Math.min(60.0F, this.pitch - (float) dy * 0.8F));
    }

    public void zoom(final double amount) {
        // Only the sign of amount matters: each step multiplies or divides zoom by 1.1, kept
        // between 0.5 and 3.
        this.zoom = Math.max(0.5F, Math.min(3.0F, this.zoom * (amount > 0 ? 1.1F : 1.0F / 1.1F)));
    }

    public float yaw() {
        return this.yaw;
    }

    public void setView(final float yaw, final float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void draw(final GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn without a player, or when the area is under 10 pixels on either side.
        if (minecraft.player == null || this.x1 - this.x0 < 10 || this.y1 - this.y0 < 10) {
            return;
        }
        // Scale follows the panel height; a 240-pixel-tall panel at zoom 1 gives 240 / 2.4 = 100.
        float scale = (this.y1 - this.y0) / 2.4F * this.zoom;
        Compat.renderEntity(graphics,
                this.x0,
                this.y0,
                this.x1,
                this.y1,
                scale,
                this.yaw,
                this.pitch,
                minecraft.player);
    }
}
