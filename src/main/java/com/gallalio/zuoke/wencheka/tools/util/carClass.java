/*
 * Turns numeric codes and JSON fields into display strings. These are category labels, a brand
 * name with a mixed-model fallback, compact count text with an optional unit word, and a resolved
 * or unresolved status. All methods are static and independent. The two valueSwitch overloads
 * share the same scaling rules and differ only in the addTypeLabel suffix.
 */
package com.gallalio.zuoke.wencheka.tools.util;

import org.json.JSONException;
import org.json.JSONObject;

//车行专用转换接口方法
public class carClass {

    //车行专用，把分类转化为String
    public static String getCategorytoString(int category) {
        // Codes outside 1 to 8 return "".
        String categoryString = "";
        switch (category) {
            case 1:
                categoryString = "软件编码>";
                break;
            case 2:
                categoryString = "车身系统>";
                break;
            case 3:
                categoryString = "驱动系统>";

                break;
            case 4:
                categoryString = "电气系统>";

                break;
            case 5:
                categoryString = "底盘系统>";

                break;
            case 6:
                categoryString = "加装改装>";

                break;
            case 7:
                categoryString = "保养>";

                break;
            case 8:
                categoryString = "其他>";
        }
        return categoryString;


    }
    //求发帖的类型,0表示没车型，综合车型，默认值为0
    public static String carTye(JSONObject data){
        // brand_name stays null when "brand" is missing or its brand_name is null, and is then
        // replaced below because brand_id is still "0".
        String brand_name=null;
        String brand_id="0";
        String model_id="0";
        if((!data.isNull("brand")))
            try {
                // Any JSONException, e.g. "brand" not being an object, is logged and leaves the
                // defaults.
                if(!data.getJSONObject("brand").isNull("brand_name")) {
                    brand_name = data.getJSONObject("brand").getString("brand_name");//车型
                    brand_id=data.getJSONObject("brand").getString("brand_id");//车型ID
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        //车型判断
        if(model_id.equals("0")&&brand_id.equals("0")){

            // model_id is never reassigned, so the outcome depends on brand_id alone: a brand
            // whose id is "0" also gets the mixed-model label.
            brand_name="综合车型";
        }
        return brand_name;
    }
    //求一个不同类型的字符串
    public static String valueSwitch(int value,String type){
        String valueSwitchString="0";
        // Thresholds are tested from large to small with integer division. Examples: 2,500,000
        // gives "2bw", 350,000 gives "35w", 25,000 gives 25/10f = "2.5w", 1,234 gives 12/10f =
        // "1.2k", and 999 stays "999".
        if (value/1000000>0){
            valueSwitchString=value/1000000+"bw";
            valueSwitchString=addTypeLabel(valueSwitchString,type);
        }else if (value/100000>0){
            valueSwitchString=value/10000+"w";
            valueSwitchString=addTypeLabel(valueSwitchString,type);
        }else if (value/10000>0){
            valueSwitchString=(value/1000)/10f+"w";
            valueSwitchString=addTypeLabel(valueSwitchString,type);
        }else if (value/1000>0){
            valueSwitchString=(value/100)/10f+"k";
            valueSwitchString=addTypeLabel(valueSwitchString,type);
        }else{
            // Zero and negative values also land here, e.g. -5000 gives "-5000", since every
            // quotient above is 0 or negative.
            valueSwitchString=value+"";
            valueSwitchString=addTypeLabel(valueSwitchString,type);
        }
        return valueSwitchString;

    }
    //求一个不同类型的字符串
    public static String valueSwitch(int value){
        // Same scaling as the two-argument overload, without a unit word.
        String valueSwitchString="0";
        if (value/1000000>0){
            valueSwitchString=value/1000000+"bw";

        }else if (value/100000>0){
            valueSwitchString=value/10000+"w";

        }else if (value/10000>0){
            valueSwitchString=(value/1000)/10f+"w";

        }else if (value/1000>0){
            valueSwitchString=(value/100)/10f+"k";

        }else{
            valueSwitchString=value+"";

        }
        return valueSwitchString;

    }
    private static String addTypeLabel(String text,String type){
        // type must not be null, since switching on a null String throws; an unknown type returns
        // text unchanged.
        switch (type){
            case "answer":
                text=text+"回答";
                break;
            case "praise":
                text=text+"赞";
                break;
            case "comments":
                text=text+"评论";
                break;
            case "favorites":
                text=text+"收藏";
                break;
            case "focus":
                text=text+"关注";
                break;
            case "read":
                text=text+"阅读";
                break;
        }
        return text;
    }
    public static String getStatusToString(int status){
        // Only 0 means unresolved; every other value gives the resolved label.
        return status==0?"未解决":"已解决";
    }
}
