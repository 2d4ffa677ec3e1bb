/*
 * Carries one emotions_list row: an emotion id plus tag, description, type, url and local strings.
 * A constructor fills them and getters read them back, and no setters are declared.
 */
package com.gallalio.zuoke.wencheka.tools.db.datasheet;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.NotNull;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table;

@Table(name = "emotions_list")
public class EmotionsList {

    @Id
    private int id;

    @Column(column = "emotion_id")
    @NotNull
    private int emotionId;

    private String tag;

    private String description;

    private String type;

    private String url;

    private String local;

    public EmotionsList(int id, int emotionId, String tag, String description, String type, String url, String local) {
        this.id = id;
        this.emotionId = emotionId;
        this.tag = tag;
        this.description = description;
        this.type = type;
        this.url = url;
        this.local = local;
    }

    /**
     * Takes no id argument, so id stays 0. The other six values are stored as passed, null
     * included.
     */
    public EmotionsList(int emotionId, String tag, String description, String type, String url, String local) {
        this.emotionId = emotionId;
        this.tag = tag;
        this.description = description;
        this.type = type;
        this.url = url;
        this.local = local;
    }

    public int getId() {
        return id;
    }

    public int getEmotionId() {
        return emotionId;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getLocal() {
        return local;
    }
}
