package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AEDisposeDescription {

    //将正文中的图片标记替换为img标签
    public static String regularImgData(String description_original1,
                                        List<Map<String, String>> imginformationlist) {
        // Markers are applied in list order, so a later key may match text inserted by an earlier
        // replacement.
        for (int i = 0; i < imginformationlist.size(); i++) {
            Map<String, String> map = imginformationlist.get(i);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String markingi = entry.getKey();
                String markingvaluei = entry.getValue();
                //改变原始html中标记
                String imgmarkingi_replace = imgfoRmatReplace(markingvaluei);
                //对全文内容进行匹配替换
                description_original1 = description_original1.replaceAll(Pattern.quote(markingi), Matcher.quoteReplacement(imgmarkingi_replace));
            }
        }
        return description_original1;
    }

    //格式化html中的img
    public static String imgfoRmatReplace(String fileId) {
        String before = "<img file-id=";
        String after = " />";
        // The id is inserted unquoted, for example "42" gives <img file-id=42 />.
        return before + fileId + after;
    }
}
