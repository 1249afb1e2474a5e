// Stand-in for Minecraft's Options: the vanilla movement key mappings with their default keys, and every mapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "movement"));

    public final KeyMapping keyUp = mapping("key.forward", 87);
    public final KeyMapping keyLeft = mapping("key.left", 65);
    public final KeyMapping keyDown = mapping("key.back", 83);
    public final KeyMapping keyRight = mapping("key.right", 68);
    public final KeyMapping keyJump = mapping("key.jump", 32);
    public final KeyMapping keyShift = mapping("key.sneak", 340);
    /**
     * Only these six mappings, as a list; Minecraft's Options holds every vanilla mapping in an
     * array.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift));

    private static KeyMapping mapping(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, MOVEMENT);
    }
}
