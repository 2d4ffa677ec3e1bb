/*
 * Carries one brand_detail row. A constructor fills the fields and getters read them back, since
 * no setters are declared. The @Table, @Id and @Column markers pair the class and each field with
 * a table or column name.
 */
package com.gallalio.zuoke.wencheka.tools.db.datasheet;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.NotNull;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table;

/**
 * 品牌型 表模型
 */

@Table(name = "brand_detail")
public class BrandDetail {

    /**
     * The fields below hold one model row under a brand.
     */
    @Id
    private int id;

    @Column(column = "brand_id")
    @NotNull
    private int brandId;

    @Column(column = "model_id")
    private int modelId;

    @Column(column = "model_name")
    private String modelName;

    @Column(column = "model_brief")
    private String modelBrief;

    public BrandDetail(int id, int brandId, int modelId, String modelName, String modelBrief) {
        this.id = id;
        this.brandId = brandId;
        this.modelId = modelId;
        this.modelName = modelName;
        this.modelBrief = modelBrief;
    }

    /**
     * Takes no id, so id stays at the int default of 0. For example, new BrandDetail(3, 17, name,
     * brief).getId() returns 0.
     */
    public BrandDetail(int brandId, int modelId, String modelName, String modelBrief) {
        this.brandId = brandId;
        this.modelId = modelId;
        this.modelName = modelName;
        this.modelBrief = modelBrief;
    }

    public int getId() {
        return id;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelBrief() {
        return modelBrief;
    }
}
