// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
// This class plays the voice mod's own runtime for the launcher.
package su.plo.voice.standin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.capture.ClientActivationManager;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.audio.filter.AudioFilter;
import su.plo.voice.api.client.config.hotkey.Hotkey;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureEvent;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.event.EventSubscribe;

/**
 * The voice host: loads addons, holds the parent activation (push-to-talk or voice) and the
 * microphone's filters, and turns each 20 ms microphone frame (960 samples, 48 kHz mono) into
 * the frame that would be transmitted.
 */
public final class PlasmoHost {

    /** Voice activation stays open this long after the last loud frame (or forced timestamp). */
    static final long VOICE_HOLD_MS = 500;
    /** A frame whose peak exceeds this opens voice activation. */
    static final int VOICE_THRESHOLD = 1000;
    /** The denoiser zeroes every sample quieter than this. */
    static final int GATE = 2000;

    private static final List<Subscription> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();
    private static final PttKey KEY = new PttKey();
    private static final Activation ACTIVATION = new Activation();
    private static final NoiseSuppressionFilter NOISE = new NoiseSuppressionFilter();
    private static final InputDevice DEVICE = new Microphone();
    private static final ClientActivationManager ACTIVATIONS = () -> Optional.of(ACTIVATION);
    private static final PlasmoVoiceClient CLIENT = () -> ACTIVATIONS;
    private static final AddonsLoader LOADER = PlasmoHost::load;

    private PlasmoHost() {
    }

    /** The loader returned by {@link PlasmoVoiceClient#getAddonsLoader()}. */
    public static AddonsLoader addonsLoader() {
        return LOADER;
    }

    /** "ptt" or "voice" choose the parent activation; "press" / "release" hold the push-to-talk key. */
    public static void command(String arg) {
        switch (arg) {
            case "ptt":
                ACTIVATION.type = ClientActivation.Type.PUSH_TO_TALK;
                break;
            case "voice":
                ACTIVATION.type = ClientActivation.Type.VOICE;
                break;
            case "press":
                KEY.pressed = true;
                break;
            case "release":
                KEY.pressed = false;
                break;
            default:
                throw new IllegalArgumentException("unknown Plasmo Voice command: " + arg);
        }
    }

    /**
     * Processes one microphone frame (handed over as a copy, changed in place). Returns the frame
     * that is transmitted, or null when the activation was closed.
     */
    public static short[] frame(short[] samples) {
        fire(new AudioCaptureEvent(DEVICE, samples));

        // Voice activation listens to the frame as the capture handlers left it.
        int peak = 0;
        for (short s : samples) peak = Math.max(peak, Math.abs(s));
        if (peak > VOICE_THRESHOLD) ACTIVATION.lastActivation = System.currentTimeMillis();

        short[] sent = null;
        if (ACTIVATION.isOpen()) {
            sent = samples;
            for (AudioFilter filter : DEVICE.getFilters()) sent = filter.process(sent);
        }
        fire(new AudioCaptureProcessedEvent());
        return sent;
    }

    /** The push-to-talk key's {@code pressed} field, as it is now. */
    public static boolean pttPressed() {
        return KEY.pressed;
    }

    /** The noise-suppression filter's {@code instance} field (the denoiser), as it is now. */
    public static Object denoiser() {
        return NOISE.instance;
    }

    private static void load(Object addon) {
        Addon meta = addon.getClass().getAnnotation(Addon.class);
        if (meta == null) {
            throw new IllegalArgumentException(addon.getClass().getName() + " has no @Addon annotation");
        }
        try {
            for (Class<?> c = addon.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(InjectPlasmoVoice.class)) continue;
                    if (!field.getType().isAssignableFrom(PlasmoVoiceClient.class)) {
                        throw new IllegalArgumentException("@InjectPlasmoVoice field " + field + " is not a PlasmoVoiceClient");
                    }
                    field.setAccessible(true);
                    field.set(addon, CLIENT);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (addon instanceof AddonInitializer) ((AddonInitializer) addon).onAddonInitialize();
        for (Class<?> c = addon.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(EventSubscribe.class)) continue;
                if (method.getParameterCount() != 1) {
                    throw new IllegalArgumentException("@EventSubscribe method " + method + " must take one event");
                }
                method.setAccessible(true);
                SUBSCRIPTIONS.add(new Subscription(addon, method));
            }
        }
        System.out.println("[plasmo] addon " + meta.id() + " loaded");
    }

    private static void fire(Object event) {
        for (Subscription sub : SUBSCRIPTIONS) {
            if (!sub.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                sub.method.invoke(sub.addon, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                System.err.println("[plasmo] event handler " + sub.method + " failed");
                (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
            }
        }
    }

    private static final class Subscription {
        final Object addon;
        final Method method;

        Subscription(Object addon, Method method) {
            this.addon = addon;
            this.method = method;
        }
    }

    /** The push-to-talk key. */
    private static final class PttKey implements Hotkey {
        private volatile boolean pressed;
    }

    /** The parent activation, push-to-talk or voice. */
    private static final class Activation implements ClientActivation {
        volatile Type type = Type.PUSH_TO_TALK;
        /** When voice was last detected (epoch ms). */
        private volatile long lastActivation;

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public Hotkey getPttKey() {
            return KEY;
        }

        boolean isOpen() {
            if (type == Type.PUSH_TO_TALK) return KEY.pressed;
            return System.currentTimeMillis() - lastActivation < VOICE_HOLD_MS;
        }
    }

    /** The microphone and its filter chain. */
    private static final class Microphone implements InputDevice {
        private final List<AudioFilter> filters = List.of(NOISE);

        @Override
        public Collection<AudioFilter> getFilters() {
            return filters;
        }
    }

    /** Runs the denoiser when one is loaded; passes audio through when {@code instance} is null. */
    private static final class NoiseSuppressionFilter implements AudioFilter {
        private volatile Denoiser instance = new Denoiser();

        @Override
        public String getName() {
            return "noise_suppression";
        }

        @Override
        public short[] process(short[] samples) {
            Denoiser denoiser = instance;
            return denoiser == null ? samples : denoiser.process(samples);
        }
    }

    /** A crude denoiser: a gate that silences every quiet sample. */
    private static final class Denoiser {
        short[] process(short[] samples) {
            for (int i = 0; i < samples.length; i++) {
                if (Math.abs(samples[i]) < GATE) samples[i] = 0;
            }
            return samples;
        }
    }
}
