// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets to the server; the stand-in has no server to send to. */
public interface PacketSender {
}
