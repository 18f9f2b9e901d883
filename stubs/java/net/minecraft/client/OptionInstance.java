// Stand-in for Minecraft's net.minecraft.client.OptionInstance: one option and its value.
package net.minecraft.client;

public final class OptionInstance<T> {
	private T value;

	public OptionInstance(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
