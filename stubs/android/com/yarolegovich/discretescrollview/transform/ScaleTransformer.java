// Stand-in for the DiscreteScrollView library's ScaleTransformer (no registry here serves it).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Scales an item by its distance from the centre: maxMinDiff + minScale at the centre, minScale
 * one item away.
 */
public class ScaleTransformer {

    /**
     * Plain public fields replace the library's Builder, which also sets pivots.
     */
    public float minScale = 0.8f;
    public float maxMinDiff = 0.2f;

    /** position: the item's offset from the centre in item widths, -1 to 1. */
    public void transformItem(View item, float position) {
        float scale = minScale + maxMinDiff * (1f - Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
