// Stand-in for Minecraft's KeyMapping: a named key binding, down while its bound key is down in the window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final Category category;
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    public boolean isDown() {
        // Polls the window on each call, unlike Minecraft, where key events set a stored flag.
        return key.getValue() >= 0 && InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), key.getValue());
    }

    public String getName() {
        return name;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
