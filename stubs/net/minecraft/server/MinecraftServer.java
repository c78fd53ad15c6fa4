// Plain stand-in for the Minecraft server: only whether it authenticates accounts (online-mode).
package net.minecraft.server;

public record MinecraftServer(boolean usesAuthentication) {}
