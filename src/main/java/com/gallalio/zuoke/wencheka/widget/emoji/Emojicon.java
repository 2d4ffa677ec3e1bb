package com.gallalio.zuoke.wencheka.widget.emoji;

/**
 * One server emotion: its tag and the local file of its image.
 */
public class Emojicon {
    private final String tag;
    private final String local;

    public Emojicon(String tag, String local) {
        this.tag = tag;
        this.local = local;
    }

    public String getTag() {
        return tag;
    }

    public String getLocal() {
        return local;
    }

    /**
     * The token written into the text, e.g. "[smile]".
     */
    public String getValue() {
        return KJEmojiConfig.flag_Start + tag + KJEmojiConfig.flag_End;
    }
}
