// Stand-in for Minecraft's GuiGraphicsExtractor: keeps the text drawn in a frame (clipped by the scissor rows)
// and the tooltip lines, so a run can read what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();
    private int scissorTop = Integer.MIN_VALUE;
    private int scissorBottom = Integer.MAX_VALUE;

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissorTop = y1;
        scissorBottom = y2;
    }

    public void disableScissor() {
        scissorTop = Integer.MIN_VALUE;
        scissorBottom = Integer.MAX_VALUE;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (y >= scissorTop && y < scissorBottom && !text.isEmpty()) {
            texts.add(text);
        }
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        text(font, text, x, y, color, shadow);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        lines.forEach(line -> texts.add(line.getString()));
    }

    public List<String> texts() {
        return texts;
    }
}
