/*
 * Opens the mod's settings screen through the mod menu entry on a fixed 640 by 360 GUI and drives
 * it with synthetic mouse, key and character events. Widgets are found by their shown label or by
 * their index among the selected group's rows, and shown renders the screen once to collect its
 * visible text. The tests cover editing each kind of row, saving to memory and to the JSON file,
 * cancel, resetting a group, scrolling, and Done.
 */
package com.cyvinix.firstclassflying.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FirstClassFlyingConfigScreenTest {
    /**
     * A plain parent screen lets the tests check that Cancel and Done return to it.
     */
    private final Screen parent = new Screen(Component.literal("Mods")) {
    };
    private Screen screen;
    private FirstClassFlyingConfig config;

    @BeforeEach
    void open() {
        TestGame.launch();
        TestGame.resetConfig();
        config = FirstClassFlyingMod.config();
        // A fixed GUI size keeps the layout, the click positions and the 28-pixel scroll step the
        // same on each run.
        TestGame.client.getWindow().setGuiScaledSize(640, 360);
        screen = ModMenu.openConfigScreen(parent);
    }

    private List<String> shown() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.texts();
    }

    /**
     * The failure message lists the visible text, which shows why a label was not found.
     */
    private AbstractWidget widget(String message) {
        return screen.children().stream().filter(widget -> widget.getMessage().getString().equals(message))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + message + " in " + shown()));
    }

    private List<AbstractWidget> rows() {
        List<AbstractWidget> children = screen.children();
        // Treats the first 8 and last 4 children as fixed controls and returns the option rows
        // between them; changing either count shifts every row index used below.
        return children.subList(8, children.size() - 4);
    }

    private void click(AbstractWidget widget) {
        // Clicks 2 pixels inside the widget's top-left corner with the left button.
        click(widget.getX() + 2, widget.getY() + 2);
    }

    private void click(double x, double y) {
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        screen.mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    @Test
    void theScreenEditsEveryKindOfOptionAndSavesThem() throws Exception {
        assertInstanceOf(FirstClassFlyingConfigScreen.class, screen);
        List<String> text = shown();
        assertTrue(text.containsAll(List.of("First Class Flying Settings", "Movement", "Debug", "Flight time",
                "How many ticks of powered flight a full stamina bar lasts.", "Default", "Save", "Reset group")), text.toString());
        // No raw translation key may appear, so every label shown must have a translation.
        assertTrue(text.stream().noneMatch(line -> line.matches("(config|screen|key)\\..*")), text.toString());

        click(widget("Sounds"));
        AbstractWidget toggle = rows().get(0);
        click(toggle);
        assertEquals("Off", toggle.getMessage().getString());
        AbstractWidget slider = rows().get(3);
        // The track starts 4 pixels in and spans width - 8. The expected labels fit a 0 to 4
        // range: 0.2375 × 4 = 0.95 and 0.5 × 4 = 2.0.
        click(slider.getX() + 4 + (slider.getWidth() - 8) * 0.2375, slider.getY() + 2);
        assertEquals("0.95", slider.getMessage().getString());
        click(slider.getX() + 4 + (slider.getWidth() - 8) * 0.5, slider.getY() + 2);
        assertEquals("2.0", slider.getMessage().getString());
        EditBox soundId = (EditBox) rows().get(2);
        click(soundId);
        // Presses key 259 until the box is empty, then types the new id one character at a time.
        while (!soundId.getValue().isEmpty()) {
            screen.keyPressed(new KeyEvent(259, 0, 0));
        }
        "minecraft:item.elytra.flying".chars().forEach(c -> screen.charTyped(new CharacterEvent(c)));

        click(widget("Vanilla Rules"));
        // One notch down brings the key row into view.
        screen.mouseScrolled(100, 200, 0, -1);
        AbstractWidget key = widget("Left Shift");
        click(key);
        assertEquals("> Press a key <", key.getMessage().getString());
        // Pressing key 342 while the row waits for a key binds it. A second capture ended with key
        // 256 keeps "Left Alt" and leaves the screen open.
        screen.keyPressed(new KeyEvent(342, 0, 0));
        assertEquals("Left Alt", key.getMessage().getString());
        click(key);
        screen.keyPressed(new KeyEvent(256, 0, 0));
        assertEquals("Left Alt", key.getMessage().getString());
        assertTrue(shown().contains("Key change cancelled."));
        assertSame(screen, TestGame.client.screen);

        click(widget("Save"));
        // Save updates the live config object and writes the same values to the JSON file.
        assertFalse(config.flightSoundsEnabled);
        assertEquals(2.0, config.poweredWingFlapSoundVolume);
        assertEquals("minecraft:item.elytra.flying", config.poweredWingFlapSoundId);
        assertEquals(342, config.vanillaGlideKeyCode);
        JsonObject file = JsonParser.parseString(Files.readString(
                TestGame.gameDir.resolve("config/first_class_flying.json"))).getAsJsonObject();
        assertEquals(342, file.get("vanillaGlideKeyCode").getAsInt());
        assertEquals("minecraft:item.elytra.flying", file.get("poweredWingFlapSoundId").getAsString());
        assertTrue(shown().contains("Settings saved; they apply now."));
    }

    @Test
    void cancelRestoresTheSavedValuesAndReturnsToTheParent() {
        click(widget("Debug"));
        click(rows().get(0));
        // Cancel throws away the unsaved toggle in memory, and reopening the screen shows the
        // saved value.
        click(widget("Cancel"));

        assertSame(parent, TestGame.client.screen);
        assertFalse(config.debugLogging);
        screen = ModMenu.openConfigScreen(parent);
        click(widget("Debug"));
        assertEquals("Off", rows().get(0).getMessage().getString());
    }

    @Test
    void resetGroupPutsTheGroupsDefaultsBack() {
        click(widget("Debug"));
        click(rows().get(0));
        assertEquals("On", rows().get(0).getMessage().getString());
        // Reset group only changes the rows on screen; the notice says the player must still save.
        click(widget("Reset group"));

        assertEquals("Off", rows().get(0).getMessage().getString());
        assertTrue(shown().contains("This group is back to its defaults; save to keep them."));
    }

    @Test
    void theWheelAndTheScrollbarMoveTheRowsAndHideThoseOutOfView() {
        AbstractWidget first = rows().get(0);
        AbstractWidget last = rows().get(rows().size() - 1);
        int top = first.getY();
        assertTrue(first.visible && !last.visible);

        screen.mouseScrolled(100, 200, 0, -1);
        // One wheel notch moves each row up 28 pixels and hides the rows that leave the list area.
        assertEquals(top - 28, first.getY());
        assertFalse(first.visible);

        // Presses on the scrollbar at the right edge and drags 40 pixels down, which is far enough
        // to show the last row.
        click(screen.width - 12, 300);
        screen.mouseDragged(new MouseButtonEvent(screen.width - 12, 340, 0), 0, 40);
        assertTrue(last.visible && !first.visible);
        assertTrue(shown().contains("Burst stamina cost") && !shown().contains("Flight time"));
    }

    @Test
    void doneSavesAndCloses() {
        click(widget("Debug"));
        click(rows().get(0));
        // Done keeps the changed value and closes the screen back to the parent.
        click(widget("Done"));

        assertSame(parent, TestGame.client.screen);
        assertTrue(config.debugLogging);
    }
}
