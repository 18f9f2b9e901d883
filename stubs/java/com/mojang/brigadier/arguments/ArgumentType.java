// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: a command argument's type.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
	/** Reads this argument from the start of the remaining input; returns the value and how many characters it used. */
	Parsed<T> parse(String remaining) throws CommandSyntaxException;

	record Parsed<T>(T value, int length) {
	}
}
