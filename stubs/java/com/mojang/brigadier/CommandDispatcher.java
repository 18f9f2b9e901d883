// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: runs the registered command trees: literals, typed arguments, requirements and suggestions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public final class CommandDispatcher<S> {
	private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
		return command;
	}

	/** Runs the input (without its slash) as the source; unknown, incomplete or invalid input throws. */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = walk(input, source, roots, arguments, false);
		if (node == null || node.getCommand() == null) {
			throw new CommandSyntaxException(node == null ? "Unknown or incomplete command: " + input : "Incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	/** Suggestions for the last argument of the input, from that argument's suggestion provider. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<? extends ArgumentBuilder<S, ?>> level = roots;
		String remaining = input;
		while (true) {
			for (ArgumentBuilder<S, ?> child : level) {
				if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null && child.getRequirement().test(source)) {
					@SuppressWarnings("unchecked")
					SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
					return provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(remaining));
				}
			}
			ArgumentBuilder<S, ?> next = null;
			for (ArgumentBuilder<S, ?> child : level) {
				ArgumentType.Parsed<?> parsed = child.getRequirement().test(source) ? child.match(remaining) : null;
				if (parsed != null && parsed.length() < remaining.length()) {
					remaining = remaining.substring(parsed.length()).stripLeading();
					next = child;
					break;
				}
			}
			if (next == null) {
				// Literal names are never suggested here, only what argument suggestion providers
				// give, unlike Brigadier, which also offers the literals that fit the input.
				return new SuggestionsBuilder(remaining).buildFuture();
			}
			level = next.getArguments();
		}
	}

	private ArgumentBuilder<S, ?> walk(String remaining, S source, List<? extends ArgumentBuilder<S, ?>> level, Map<String, Object> arguments, boolean inside)
		throws CommandSyntaxException {
		CommandSyntaxException failure = null;
		// Children are tried in order, and the first one whose subtree consumes the whole input
		// wins; Brigadier instead parses every fitting child and ranks the results.
		for (ArgumentBuilder<S, ?> child : level) {
			if (!child.getRequirement().test(source)) {
				continue;
			}
			ArgumentType.Parsed<?> parsed;
			try {
				parsed = child.match(remaining);
			} catch (CommandSyntaxException exception) {
				failure = exception;
				continue;
			}
			if (parsed == null) {
				continue;
			}
			if (child instanceof RequiredArgumentBuilder<?, ?>) {
				arguments.put(child.name(), parsed.value());
			}
			// Any run of leading whitespace is skipped between nodes, whereas Brigadier requires
			// exactly one space as the separator.
			String rest = remaining.substring(parsed.length()).stripLeading();
			if (rest.isEmpty()) {
				return child;
			}
			ArgumentBuilder<S, ?> deeper = walk(rest, source, child.getArguments(), arguments, true);
			if (deeper != null) {
				return deeper;
			}
		}
		if (failure != null) {
			throw failure;
		}
		return null;
	}
}
