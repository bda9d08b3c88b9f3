/*
 * Tags for menu buttons: save records, record deletion, settings, sound toggles, links and
 * navigation. copyTags returns a copy of the constant list, so writing into it never changes the
 * enum.
 */
package com.lantenor.ui;

@SuppressWarnings("javadoc")
public enum MenuTag {

    TAG_RECORD_1,
    TAG_RECORD_2,
    TAG_RECORD_3,
    TAG_DEL_RECORD_1,
    TAG_DEL_RECORD_2,
    TAG_DEL_RECORD_3,
    TAG_UPDATE_VERSION,
    TAG_TEST,
    TAG_SETTING,
    TAG_HELP,
    TAG_MUSIC_ON,
    TAG_MUSIC_OFF,
    TAG_SOUND_ON,
    TAG_SOUND_OFF,
    TAG_DONE,
    TAG_ABOUT,
    TAG_GO_TO_WORLDMAP,
    TAG_LOAD_DATA_FROM_SERVER,
    TAG_LOAD_DATA_FROM_SERVER2,
    TAG_CUSTOM_LANGUAGE,
    TAG_BACK_TO_TITLE,
    TAG_LANTENOR_LINK,
    TAG_91_LINK,
    ;
    
    /**
     * Copy the full tag value list.
     */
    public static MenuTag[] copyTags() {
        return MenuTag.values().clone();
    }
    
}
