// Plain stand-in for Minecraft's login handler, the target of the mod's mixin; nothing weaves it here.
package net.minecraft.server.network;

public class ServerLoginPacketListenerImpl {}
