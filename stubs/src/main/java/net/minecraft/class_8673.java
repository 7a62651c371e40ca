// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** ClientCommonNetworkHandler: the connection and its transfer flag. */
public abstract class class_8673 {
    protected final class_2535 field_45589;
    protected boolean field_51516;

    protected class_8673(class_2535 connection) {
        this.field_45589 = connection;
    }

    /** Set by the host when the disconnect that follows is a transfer to another server. */
    public void setTransferring(boolean transferring) {
        this.field_51516 = transferring;
    }
}
