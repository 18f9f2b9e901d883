// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: the texts suggested for the input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
