package com.gallalio.zuoke.wencheka.ui.addAndEdit;

/**
 * One row of the brand picker: name, brand id, logo drawable and its pinyin index letter.
 */
public class SortModel {

    private String name;
    private String brandId;
    private int image;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
