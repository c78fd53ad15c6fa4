// Small working replacement of Brigadier's suggestions: the texts offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings; Brigadier's holds Suggestion objects with a text range.
 */
public record Suggestions(List<String> getList) {}
