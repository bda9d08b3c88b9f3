/*
 * Tags for navigation targets, including six sub world map entries. copyTags returns a copy of the
 * constant list.
 */
package com.lantenor.ui;

@SuppressWarnings("javadoc")
public enum NavTag {

    TAG_BACK,
    TAG_DEBUG,
    TAG_BAG,
    TAG_CHALLENGE,
    TAG_91,
    TAG_GOTO_SUBWORLDMAP_1,
    TAG_GOTO_SUBWORLDMAP_2,
    TAG_GOTO_SUBWORLDMAP_3,
    TAG_GOTO_SUBWORLDMAP_4,
    TAG_GOTO_SUBWORLDMAP_5,
    TAG_GOTO_SUBWORLDMAP_6,
    ;
    
    /**
     * Copy the full tag value list.
     */
    public static NavTag[] copyTags() {
        return NavTag.values().clone();
    }
    
}
