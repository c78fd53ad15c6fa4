// Plain stand-in for Mixin's @At, so the mixin compiles.
package org.spongepowered.asm.mixin.injection;

public @interface At {
  String value();

  String target();
}
