// Stand-in for Minecraft's AbstractSliderButton: a click or drag sets value (0..1) from the mouse position,
// then applyValue and updateMessage run.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Arrow keys never move this slider, since keyPressed stays the inherited false; Minecraft's
 * slider can step its value with them.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event) {
        setValueFromMouse(event.x());
    }

    @Override
    public void onDrag(MouseButtonEvent event) {
        setValueFromMouse(event.x());
    }

    private void setValueFromMouse(double mouseX) {
        double previous = value;
        value = Math.max(0.0, Math.min(1.0, (mouseX - (x + 4)) / (width - 8)));
        if (previous != value) {
            applyValue();
        }
        updateMessage();
    }
}
