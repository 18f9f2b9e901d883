// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: plays sounds: records what plays, at what volume, until it is stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public final class SoundManager {
	private final List<SimpleSoundInstance> played = new ArrayList<>();
	private final Set<SimpleSoundInstance> playing = Collections.newSetFromMap(new IdentityHashMap<>());

	public void play(SimpleSoundInstance sound) {
		played.add(sound);
		playing.add(sound);
	}

	public void stop(SimpleSoundInstance sound) {
		playing.remove(sound);
	}

	public boolean isActive(SimpleSoundInstance sound) {
		return playing.contains(sound);
	}

	/** Every sound played so far, in order. */
	public List<SimpleSoundInstance> played() {
		return played;
	}
}
