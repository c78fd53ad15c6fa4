// Plain stand-in for Mixin's @Mixin, so the mixin compiles; no mixin runtime weaves it here.
package org.spongepowered.asm.mixin;

public @interface Mixin {
  Class<?>[] value();
}
