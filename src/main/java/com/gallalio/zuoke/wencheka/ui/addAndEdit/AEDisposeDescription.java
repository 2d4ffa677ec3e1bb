/*
 * Replaces placeholder markers in a body text with img tags that carry file ids.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AEDisposeDescription {

    //将正文中的图片标记替换为img标签
    public static String regularImgData(String description,
                                        List<Map<String, String>> markingToFileIds) {
        // Pairs are applied in list order, so later markers match text that earlier replacements
        // already changed. An empty list returns the description untouched.
        for (int i = 0; i < markingToFileIds.size(); i++) {
            Map<String, String> map = markingToFileIds.get(i);
            // Pattern.quote makes the marker match literally, and Matcher.quoteReplacement stops $
            // or \ in the tag from acting as group references. Marker [img1] with id 42 becomes
            // <img file-id=42 /> at every occurrence.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String marking = entry.getKey();
                String fileId = entry.getValue();
                //改变原始html中标记
                String imgTag = imgFormatReplace(fileId);
                //对全文内容进行匹配替换
                description = description.replaceAll(Pattern.quote(marking), Matcher.quoteReplacement(imgTag));
            }
        }
        return description;
    }

    //格式化html中的img
    public static String imgFormatReplace(String fileId) {
        // The id is inserted as given, with no quotes around it.
        String before = "<img file-id=";
        String after = " />";
        return before + fileId + after;
    }
}
