/*
 * Enumerates button tags: auto, play and revive numbered 1 to 3, plus retreat and skip.
 */
package com.lantenor.ui;

public enum ButtonTag2 {
    TAG_AUTO1,
    TAG_AUTO2,
    TAG_AUTO3,
    TAG_PLAY1,
    TAG_PLAY2,
    TAG_PLAY3,
    TAG_REVIVE1,
    TAG_REVIVE2,
    TAG_REVIVE3,
    TAG_RETREAT,
    TAG_SKIP,
    ;
    
    public static ButtonTag2[] valuesCopy() {
        // The clone gives each caller its own array.
        return values().clone();
    }
}
