package com.gallalio.zuoke.wencheka.tools.html;

import android.content.Context;

import com.gallalio.zuoke.wencheka.tools.util.Util;

/**
 * Wraps server HTML (text with br and img tags) into a page for the content WebViews. The page
 * loads its pictures through jsWebCacheImg (automatically when JsUpdataWebview.isWifi(),
 * otherwise on tap), takes the results in java2js / imgloaderr, opens the big-image viewer via
 * control.skipBigImg on a loaded picture, and with reportHeight tells
 * activityMethod.initWebviewHeight(height) whenever its height changes.
 */
public class webHtml {

    private static final String SCRIPT =
            "var urls=[],imgs=[];"
            + "function each(u,f){for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('data-url')==u)f(imgs[i]);}}"
            + "function height(){if(reportHeight&&window.activityMethod)window.activityMethod.initWebviewHeight(document.body.scrollHeight);}"
            + "function load(img){var p=window.jsWebCacheImg.webCacheImg(img.getAttribute('data-url'));if(p)img.src='file://'+p;}"
            + "function java2js(u,p){each(u,function(img){img.src='file://'+p;});}"
            + "function imgloaderr(u){each(u,function(img){img.className='wait err';});}"
            + "window.onload=function(){"
            + "var auto=!window.JsUpdataWebview||window.JsUpdataWebview.isWifi();"
            + "var list=document.getElementsByTagName('img');"
            + "for(var i=0;i<list.length;i++){(function(img){"
            + "var u=img.getAttribute('small')||img.getAttribute('data-src');if(!u)return;"
            + "var n=urls.length;urls.push(img.getAttribute('data-src')||u);imgs.push(img);"
            + "img.setAttribute('data-url',u);img.className='wait';"
            + "var r=parseFloat(img.getAttribute('ratio'));"
            + "if(r>0)img.style.height=(document.getElementById('content').clientWidth/r)+'px';"
            + "img.onload=function(){img.className='';img.style.height='';height();};"
            + "img.onclick=function(){if(img.className=='')window.control.skipBigImg(urls,n);else load(img);};"
            + "if(auto)load(img);"
            + "})(list[i]);}"
            + "height();};";

    private final boolean night;
    private final boolean reportHeight;

    public webHtml(Context context, boolean reportHeight) {
        this.night = Util.isNightModel(context);
        this.reportHeight = reportHeight;
    }

    public String htmlDocument(String body) {
        // src is renamed so the WebView does not fetch pictures itself; the script loads them.
        String content = body.replaceAll("(?i)(<img\\b[^>]*?\\s)src(\\s*=)", "$1data-src$2");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body{margin:8px;font-size:16px;line-height:1.6;word-wrap:break-word;background:transparent;color:"
                + (night ? "#aaaaaa" : "#333333") + "}"
                + "img{display:block;max-width:100%;margin:6px auto}"
                + ".wait{width:100%;min-height:60px;background:" + (night ? "#444444" : "#dddddd") + "}"
                + ".err{background:" + (night ? "#553333" : "#eecccc") + "}</style>"
                + "<script>var reportHeight=" + reportHeight + ";" + SCRIPT + "</script></head>"
                + "<body><div id=\"content\">" + content + "</div></body></html>";
    }
}
