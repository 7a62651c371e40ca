/*
 * Names a snapshot of idol layers and copies the layers on the way in and on the way out, so
 * scenes built by of and lists returned by copyLayers hold fresh IdolLayer objects.
 */
package io.github.calrevik.easysoundboard;

import java.util.ArrayList;
import java.util.List;

/** 一个 Idol 场景：命名的完整图层快照。 */
public final class IdolScene {
    public String name = "";
    public List<IdolLayer> layers = new ArrayList<>();

    /** 由名字与一份图层（深拷贝）构造场景。 */
    public static IdolScene of(String name, List<IdolLayer> layers) {
        IdolScene s = new IdolScene();
        s.name = name;
        s.layers = deepCopy(layers);
        return s;
    }

    /** 图层的深拷贝。 */
    public List<IdolLayer> copyLayers() {
        return deepCopy(layers);
    }

    /**
     * A null source gives an empty list, and null entries are dropped rather than copied.
     */
    private static List<IdolLayer> deepCopy(List<IdolLayer> src) {
        List<IdolLayer> out = new ArrayList<>();
        if (src != null) {
            for (IdolLayer l : src) {
                if (l != null) {
                    out.add(l.copy());
                }
            }
        }
        return out;
    }
}
