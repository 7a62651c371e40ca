package io.github.calrevik.easysoundboard.mixin;

import net.minecraft.class_2535;
import net.minecraft.class_8673;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessors for the connection and transfer-state fields of the common
 * client packet listener.
 */
@Mixin(class_8673.class)
public interface ClientCommonConnectionAccessor {

    /**
     * The string must name the target field exactly, or Mixin fails to apply this accessor.
     */
    @Accessor("field_45589")
    class_2535 easysoundboard$connection();

    @Accessor("field_51516")
    boolean easysoundboard$isTransferring();
}
