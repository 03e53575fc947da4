// Stand-in for the game's WalkAnimationState (the game supplies the real class): the limb-swing
// speed, set by the host.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float speed() {
        return speed;
    }
}
