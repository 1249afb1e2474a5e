// Stand-in for Minecraft's InputConstants: GLFW key codes, key lookup and whether a key is down in the window.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int keyCode) {
        return window.isKeyDown(keyCode);
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            return new Key(this, keyCode);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }

        public Component getDisplayName() {
            // Gives fixed English literals here, unlike Minecraft, which gives translatable or
            // keyboard-layout key names.
            return Component.literal(switch (value) {
                case -1 -> "Not Bound";
                case 32 -> "Space";
                case 256 -> "Escape";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                case 342 -> "Left Alt";
                case 344 -> "Right Shift";
                default -> value > 32 && value < 97 ? String.valueOf((char) value) : "Key " + value;
            });
        }
    }
}
