// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

/** Handed to {@link de.maxhenkel.voicechat.api.VoicechatPlugin#registerEvents}. */
public interface EventRegistration {

    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
