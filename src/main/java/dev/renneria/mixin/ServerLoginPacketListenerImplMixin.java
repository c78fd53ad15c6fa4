package dev.renneria.mixin;

import dev.renneria.RenneRiaMod;

import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerLoginPacketListenerImpl.class)
class ServerLoginPacketListenerImplMixin {
  /**
   * A listed name, in any case, logs in as on an offline-mode server; every other name is still
   * authenticated. contains() reads without locking.
   */
  @Redirect(method = "handleHello",
    at = @At(value = "INVOKE", target = "Lnet/minecraft/server/MinecraftServer;usesAuthentication()Z"))
  boolean usesAuthentication(MinecraftServer server, ServerboundHelloPacket packet) {
    // On an offline-mode server the list is never read; the case-insensitive match is the store's
    // contains(), as the mixin test shows with sTEVE.
    return server.usesAuthentication() && !RenneRiaMod.ALLOWED_PLAYERS.contains(packet.name());
  }
}
