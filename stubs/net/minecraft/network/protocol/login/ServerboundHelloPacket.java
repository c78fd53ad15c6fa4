// Plain stand-in for Minecraft's login hello packet: the name a player logs in with.
package net.minecraft.network.protocol.login;

public record ServerboundHelloPacket(String name) {}
