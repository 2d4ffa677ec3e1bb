/*
 * Turns an integer category code into its Chinese label. The constructor stores the code, and
 * tCategory picks the label with a switch. Codes 1 to 8 each have their own label, and any other
 * code gets the same label as code 8.
 */
package com.gallalio.zuoke.wencheka.ui.question;

public class TransformCategory {
    private static String SCATEGORY_1 = "软件";
    private static String SCATEGORY_2 = "编程设码";
    private static String SCATEGORY_3 = "变速箱";
    private static String SCATEGORY_4 = "电控维修";
    private static String SCATEGORY_5 = "机械维修";
    private static String SCATEGORY_6 = "加装改装";
    private static String SCATEGORY_7 = "保养";
    private static String SCATEGORY_8 = "其他";

    /**
     * These stay final with constant initializers because tCategory's switch uses them as case
     * labels. A non-constant value here would not compile.
     */
    private final int CATEGORY_1 = 1;
    private final int CATEGORY_2 = 2;
    private final int CATEGORY_3 = 3;
    private final int CATEGORY_4 = 4;
    private final int CATEGORY_5 = 5;
    private final int CATEGORY_6 = 6;
    private final int CATEGORY_7 = 7;
    private final int CATEGORY_8 = 8;
    private int category;

    public TransformCategory(int category) {
        this.category = category;
    }

    public String tCategory() {
        String returndata;
        switch (category) {
            case CATEGORY_1:
                returndata = SCATEGORY_1;
                break;
            case CATEGORY_2:
                returndata = SCATEGORY_2;
                break;
            case CATEGORY_3:
                returndata = SCATEGORY_3;
                break;
            case CATEGORY_4:
                returndata = SCATEGORY_4;
                break;
            case CATEGORY_5:
                returndata = SCATEGORY_5;
                break;
            case CATEGORY_6:
                returndata = SCATEGORY_6;
                break;
            case CATEGORY_7:
                returndata = SCATEGORY_7;
                break;
            case CATEGORY_8:
                returndata = SCATEGORY_8;
                break;
            // Out-of-range codes, such as 0, -3 or 9, end up here and get the same label as 8.
            default:
                returndata = SCATEGORY_8;
                break;

        }
        return returndata;
    }
}
