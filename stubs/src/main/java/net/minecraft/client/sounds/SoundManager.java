// Stand-in for Minecraft's SoundManager: keeps every sound played (as the engine, none that starts at volume 0 unless
// it can start silent), ticks the active tickable sounds each client tick and drops the ones that stopped or were
// stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<AbstractTickableSoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() == 0.0F && !sound.canStartSilent()) {
            return;
        }
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance tickable) {
            active.add(tickable);
        }
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public void tick() {
        for (AbstractTickableSoundInstance sound : List.copyOf(active)) {
            sound.tick();
            if (sound.isStopped()) {
                active.remove(sound);
            }
        }
    }

    public List<SoundInstance> played() {
        return played;
    }

    public List<AbstractTickableSoundInstance> active() {
        return active;
    }
}
