/*
 * Holds one layer of the idol picture: its file, offset, scale, anchor, rotation and flags. copy
 * duplicates a layer field by field, and clamp forces each value into range.
 */
package io.github.calrevik.easysoundboard;

/** Idol 立绘的一层。 */
public final class IdolLayer {
    /** 层文件。 */
    public String file = "";
    /** 水平偏移。 */
    public int offsetX;
    /** 垂直偏移。 */
    public int offsetY;
    public double scale = 1.0;
    public int anchor = 1;
    public double rotation; // 角度（0~360）
    public boolean mirror;   // 镜像
    public boolean front;

    public IdolLayer copy() {
        IdolLayer l = new IdolLayer();
        l.file = file;
        l.offsetX = offsetX;
        l.offsetY = offsetY;
        l.scale = scale;
        l.anchor = anchor;
        l.rotation = rotation;
        l.mirror = mirror;
        l.front = front;
        return l;
    }

    /** 把各字段收进合法范围，旋转角归一到 [0, 360)。 */
    public void clamp() {
        if (file == null) {
            file = "";
        }
        scale = Math.max(0.2, Math.min(5.0, scale));
        anchor = Math.max(0, Math.min(2, anchor));
        offsetX = Math.max(-400, Math.min(400, offsetX));
        offsetY = Math.max(-400, Math.min(400, offsetY));
        // Java's % keeps the sign of the left operand, so adding 360 before a second % maps
        // negative angles too: -30 gives 330, and 725 gives 5.
        rotation = ((rotation % 360) + 360) % 360;
    }
}
