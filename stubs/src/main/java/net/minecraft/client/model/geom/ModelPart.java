// Stand-in for the game's ModelPart (the game supplies the real class): a part's offset and
// rotation (radians), and the rest pose it goes back to.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final float restX;
    private final float restY;
    private final float restZ;

    public ModelPart(float x, float y, float z) {
        restX = x;
        restY = y;
        restZ = z;
        resetPose();
    }

    public void resetPose() {
        x = restX;
        y = restY;
        z = restZ;
        xRot = 0;
        yRot = 0;
        zRot = 0;
    }
}
