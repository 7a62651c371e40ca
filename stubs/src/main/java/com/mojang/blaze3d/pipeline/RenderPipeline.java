// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package com.mojang.blaze3d.pipeline;

/** A render pipeline; the stand-in draws every pipeline the same way. */
public record RenderPipeline(String name) {
}
