/*
 * Immutable brand record: the constructor sets all three values once, and the class only exposes
 * getters for them.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

// 品牌信息：资源ID、品牌ID 和 品牌名称
public class Brand {

    private final int resId;
    private final int brandId;
    private final String brandName;

    public Brand(int resId, int brandId, String brandName) {
        this.resId = resId;
        this.brandId = brandId;
        this.brandName = brandName;
    }

    public int getResId() {
        return resId;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

}
