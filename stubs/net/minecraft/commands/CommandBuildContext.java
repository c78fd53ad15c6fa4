// Plain stand-in for Minecraft's command build context; the mod only passes it on.
package net.minecraft.commands;

public interface CommandBuildContext {}
