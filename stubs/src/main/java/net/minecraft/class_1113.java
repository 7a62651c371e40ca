// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** SoundInstance. */
public interface class_1113 {
    enum class_1114 { field_5478 }

    static class_5819 method_43221() { return new class_5819(); }

    class_1146 method_4783(class_1144 soundManager);
    class_1111 method_4776();
    float method_4781();
    boolean method_4787();
}
