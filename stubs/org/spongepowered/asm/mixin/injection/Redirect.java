// Plain stand-in for Mixin's @Redirect, so the mixin compiles.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
  String[] method();

  At at();
}
