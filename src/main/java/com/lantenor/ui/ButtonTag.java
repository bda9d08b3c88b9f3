/*
 * Three button tags, with copyValues returning a clone of the values() array.
 */
package com.lantenor.ui;

public enum ButtonTag {
    TAG_BACK,
    TAG_OPEN_CHEST,
    TAG_GO_BAG;

    public static ButtonTag[] copyValues() {
        return (ButtonTag[])values().clone();
    }
}
