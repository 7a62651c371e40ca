// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.launch.Launcher;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SoundLoader. The game ships no sound files here, so the normal path finds none; HEAD
 * injectors of the loaded mixin config run first and may serve the stream.
 */
public class class_4237 {
    @SuppressWarnings("unchecked")
    public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeatInstantly) {
        CallbackInfoReturnable<?> cir = Launcher.injectHead(class_4237.class, "method_19744", this, id, repeatInstantly);
        if (cir != null && cir.isCancelled()) return (CompletableFuture<class_4234>) cir.getReturnValue();
        return CompletableFuture.failedFuture(new FileNotFoundException(id.toString()));
    }
}
