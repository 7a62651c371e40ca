package io.github.calrevik.easysoundboard.mixin;

import io.github.calrevik.easysoundboard.playback.McSoundPlayer;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2960;
import net.minecraft.class_4234;
import net.minecraft.class_4237;
import net.minecraft.class_9673;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts sound loading for our virtual PCM identifiers and serves them
 * directly as audio streams, bypassing disk entirely. Everything else
 * (background music, vanilla sounds) goes through the normal path.
 */
@Mixin(class_4237.class) // SoundBufferLibrary
public class SoundBufferLibraryMixin {

    @Inject(method = "method_19744", at = @At("HEAD"), cancellable = true) // getStream
    private void easysoundboard$getStream(class_2960 id, boolean looping,
                                          CallbackInfoReturnable<CompletableFuture<class_4234>> cir) {
        // Returning without touching cir lets every identifier we do not own load through the
        // normal path.
        if (!McSoundPlayer.ownsIdentifier(id)) return;
        class_9673 stream = McSoundPlayer.openVirtual(id);
        // A null stream (malformed path, or no live sound for that UUID) is not intercepted, so
        // the normal loader handles it.
        if (stream != null) cir.setReturnValue(CompletableFuture.completedFuture(stream));
    }
}
