// Stand-in for Minecraft's Window: the GLFW key codes that are down, and the GUI size screens open at.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private final Set<Integer> keysDown = new HashSet<>();
    /**
     * Fixed until set; Minecraft derives it from the framebuffer and GUI scale.
     */
    private int guiScaledWidth = 640;
    private int guiScaledHeight = 360;

    public void press(int keyCode) {
        keysDown.add(keyCode);
    }

    public void release(int keyCode) {
        keysDown.remove(keyCode);
    }

    public boolean isKeyDown(int keyCode) {
        return keysDown.contains(keyCode);
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
