package com.gallalio.zuoke.wencheka.tools.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds HTML elements (e.g. img) in text and reads their attribute values.
 */
public class MatchHtmlElementAttrValue {

    private static Matcher elements(String html, String element) {
        return Pattern.compile("<" + Pattern.quote(element) + "\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
    }

    /**
     * The value of attr in the tag text: double-, single- or un-quoted; null when absent.
     */
    private static String value(String tag, String attr) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(attr)
                + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+?)(?=\\s|/?>|$))", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find())
            return null;
        return m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
    }

    /**
     * The whole tag texts of the elements that carry attr.
     */
    public static List<String> matchAllImg(String html, String element, String attr) {
        List<String> tags = new ArrayList<String>();
        Matcher m = elements(html, element);
        while (m.find()) {
            if (value(m.group(), attr) != null)
                tags.add(m.group());
        }
        return tags;
    }

    public static List<String> matchImgAll(String html, String element, String attr) {
        return matchAllImg(html, element, attr);
    }

    /**
     * The attr value of the first element in tag, or null.
     */
    public static String matchone(String tag, String element, String attr) {
        Matcher m = elements(tag, element);
        return m.find() ? value(m.group(), attr) : null;
    }

    /**
     * Tag text -> its attr value (for "src": the local file path), for every element carrying attr.
     */
    public HashMap<String, String> matchImgRelpath(String html, String element, String attr) {
        HashMap<String, String> map = new HashMap<String, String>();
        Matcher m = elements(html, element);
        while (m.find()) {
            String value = value(m.group(), attr);
            if (value != null)
                map.put(m.group(), value);
        }
        return map;
    }
}
