// Stand-in for the game's Options (the game supplies the real class): the settings and key
// mappings the mod touches. keyMappings holds what the loaders register.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean pauseOnLostFocus = true;
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, KeyMapping.Category.MOVEMENT);
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keySprint, keyJump, keyShift));
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
