// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.plo.voice.api.addon.AddonLoaderScope;

/** Describes an addon class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Addon {

    String id();

    AddonLoaderScope scope();

    String version();

    String[] authors() default {};
}
