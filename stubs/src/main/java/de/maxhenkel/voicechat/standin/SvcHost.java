// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
// This class plays the voice chat mod's own runtime for the launcher.
package de.maxhenkel.voicechat.standin;

import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MergeClientSoundEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The voice chat host: loads plugins, keeps the connection and mute state, and turns each
 * 20 ms microphone frame (960 samples, 48 kHz mono) into the frame that would be sent.
 */
public final class SvcHost {

    /** Samples in one 20 ms frame at 48 kHz. */
    public static final int FRAME = 960;

    private static final List<Handler<?>> HANDLERS = new CopyOnWriteArrayList<>();
    private static final ClientApi API = new ClientApi();
    private static final EventRegistration REGISTRATION = SvcHost::register;

    private static volatile boolean connected;
    private static volatile boolean muted;
    /** Voice chat turned off entirely; nothing in the stand-in turns it on. */
    private static volatile boolean disabled;

    private SvcHost() {
    }

    /** Initializes and registers each plugin (instances of the "voicechat" entrypoints). */
    public static void load(List<Object> entrypoints) {
        for (Object entrypoint : entrypoints) {
            if (!(entrypoint instanceof VoicechatPlugin)) {
                throw new IllegalArgumentException(entrypoint.getClass().getName() + " is not a VoicechatPlugin");
            }
            VoicechatPlugin plugin = (VoicechatPlugin) entrypoint;
            plugin.initialize(API);
            plugin.registerEvents(REGISTRATION);
            System.out.println("[svc] plugin " + plugin.getPluginId() + " registered");
        }
    }

    /** "connect", "disconnect", "mute" or "unmute". */
    public static void command(String arg) {
        switch (arg) {
            case "connect":
            case "disconnect":
                boolean state = arg.equals("connect");
                connected = state;
                fire(new ConnectionEvent(state));
                break;
            case "mute":
                muted = true;
                break;
            case "unmute":
                muted = false;
                break;
            default:
                throw new IllegalArgumentException("unknown voice chat command: " + arg);
        }
    }

    /**
     * Processes one microphone frame. Returns the 960 samples that would be sent, or null when
     * nothing is sent (not connected, muted or disabled).
     */
    public static short[] frame(short[] mic) {
        if (!connected) return null;

        // The merged audio goes into the mic frame first; ClientSoundEvent then sees (and may replace) that frame.
        MergeEvent merge = new MergeEvent();
        fire(merge);
        short[] frame = new short[FRAME];
        for (int i = 0; i < FRAME; i++) {
            int s = merge.merged[i] + (i < mic.length ? mic[i] : 0);
            frame[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
        }
        SoundEvent sound = new SoundEvent(frame);
        fire(sound);

        if (muted || disabled) return null;
        short[] raw = sound.rawAudio;
        return raw == null ? new short[FRAME] : Arrays.copyOf(raw, FRAME);
    }

    private static <T extends Event> void register(Class<T> eventClass, Consumer<T> onEvent) {
        HANDLERS.add(new Handler<>(eventClass, onEvent));
    }

    private static void fire(Event event) {
        for (Handler<?> handler : HANDLERS) {
            try {
                handler.accept(event);
            } catch (RuntimeException e) {
                System.err.println("[svc] event handler for " + handler.type.getSimpleName() + " failed");
                e.printStackTrace();
            }
        }
    }

    private static final class Handler<T extends Event> {
        final Class<T> type;
        final Consumer<T> consumer;

        Handler(Class<T> type, Consumer<T> consumer) {
            this.type = type;
            this.consumer = consumer;
        }

        void accept(Event event) {
            if (type.isInstance(event)) consumer.accept(type.cast(event));
        }
    }

    private static final class ClientApi implements VoicechatClientApi {
        @Override
        public boolean isDisabled() {
            return disabled;
        }

        @Override
        public boolean isMuted() {
            return muted;
        }
    }

    private static final class ConnectionEvent implements ClientVoicechatConnectionEvent {
        private final boolean connected;

        ConnectionEvent(boolean connected) {
            this.connected = connected;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }
    }

    private static final class MergeEvent implements MergeClientSoundEvent {
        /** Sum of all merged audio, clamped only when the frame is built. */
        final int[] merged = new int[FRAME];

        @Override
        public VoicechatClientApi getVoicechat() {
            return API;
        }

        @Override
        public void mergeAudio(short[] audio) {
            // Nothing is merged while voice chat is disabled or muted.
            if (audio == null || disabled || muted) return;
            for (int i = 0; i < Math.min(FRAME, audio.length); i++) merged[i] += audio[i];
        }
    }

    private static final class SoundEvent implements ClientSoundEvent {
        short[] rawAudio;

        SoundEvent(short[] rawAudio) {
            this.rawAudio = rawAudio;
        }

        @Override
        public short[] getRawAudio() {
            return rawAudio;
        }

        @Override
        public void setRawAudio(short[] rawAudio) {
            this.rawAudio = rawAudio;
        }
    }
}
