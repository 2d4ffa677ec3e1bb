/*
 * Carries one brand_list row: a brand id, name and brief, plus three strings big, middle and
 * small, each paired with a local_ counterpart. Four constructors cover the cases with or without
 * an id and with or without the local values. Getters read every field back, and no setters are
 * declared.
 */
package com.gallalio.zuoke.wencheka.tools.db.datasheet;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.NotNull;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table;

/**
 * 品牌列表 表模型
 */


@Table(name = "brand_list")
public class BrandList {

    @Id
    private int id;

    @Column(column = "brand_id")
    @NotNull
    private int brandId;

    @Column(column = "brand_name")
    private String brandName;

    @Column(column = "brand_brief")
    private String brandBrief;

    private String big;
    private String middle;
    private String small;

    /**
     * Each local_ field pairs by name with big, middle or small. All three local fields are null
     * when the object comes from a constructor that takes no local values.
     */
    @Column(column = "local_big")
    private String localBig;

    @Column(column = "local_middle")
    private String localMiddle;

    @Column(column = "local_small")
    private String localSmall;

    public BrandList(int id, int brandId, String brandName, String brandBrief, String big, String middle, String small, String localBig, String localMiddle, String localSmall) {
        this.id = id;
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandBrief = brandBrief;
        this.big = big;
        this.middle = middle;
        this.small = small;
        this.localBig = localBig;
        this.localMiddle = localMiddle;
        this.localSmall = localSmall;
    }

    /**
     * Same as the ten-argument form but without local values. localBig, localMiddle and localSmall
     * are set to null, so callers of getLocalBig() and the other local getters must handle null.
     */
    public BrandList(int id, int brandId, String brandName, String brandBrief, String big, String middle, String small) {
        this.id = id;
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandBrief = brandBrief;
        this.big = big;
        this.middle = middle;
        this.small = small;
        this.localBig = null;
        this.localMiddle = null;
        this.localSmall = null;
    }

    /**
     * Takes no id argument, so id keeps the int default and getId() returns 0 for an object built
     * here.
     */
    public BrandList(int brandId, String brandName, String brandBrief, String big, String middle, String small, String localBig, String localMiddle, String localSmall) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandBrief = brandBrief;
        this.big = big;
        this.middle = middle;
        this.small = small;
        this.localBig = localBig;
        this.localMiddle = localMiddle;
        this.localSmall = localSmall;
    }

    /**
     * The shortest form, with no id and no local values. getId() returns 0 and all three local
     * getters return null.
     */
    public BrandList(int brandId, String brandName, String brandBrief, String big, String middle, String small) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandBrief = brandBrief;
        this.big = big;
        this.middle = middle;
        this.small = small;
        this.localBig = null;
        this.localMiddle = null;
        this.localSmall = null;
    }

    public int getId() {
        return this.id;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandBrief() {
        return brandBrief;
    }

    public String getBig() {
        return big;
    }

    public String getMiddle() {
        return middle;
    }

    public String getSmall() {
        return small;
    }

    public String getLocalBig() {
        return localBig;
    }

    public String getLocalMiddle() {
        return localMiddle;
    }

    public String getLocalSmall() {
        return localSmall;
    }
}
