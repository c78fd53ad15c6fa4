// Small working replacement of Brigadier's argument type: parses one word.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
  /**
   * One word; Brigadier's takes a StringReader.
   */
  T parse(String word);
}
