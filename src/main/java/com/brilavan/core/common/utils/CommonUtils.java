/*
 * Converts between a flat string map and WeChat's order XML. toXml writes each entry as an element
 * with its value in CDATA, in the map's iteration order. xml2Map reads such text back by keeping
 * every element directly under the root.
 */
package com.brilavan.core.common.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * Reads WeChat's flat order XML (&lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt;) into a map. Text that is
     * not such XML gives the entries read before the fault, or an empty map.
     */
    public static Map<String, String> xml2Map(String xml) {
        Map<String, String> map = new HashMap<>();
        if (xml == null) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Depth 2 is a direct child of the root. nextText returns its text, with CDATA as
            // plain text, and moves past its end tag. For example, <xml><a><![CDATA[x]]></a></xml>
            // gives {a=x}. A repeated name keeps its last value, and an element with children
            // makes nextText throw, which ends the read.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    map.put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            LogUtil.e("CommonUtils", "xml2Map fail: " + e.getMessage());
        }
        return map;
    }

    /**
     * Writes the map as WeChat's order XML, each value in CDATA.
     */
    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys are used as tag names exactly as given, and values are written between CDATA
            // markers unchanged.
            sb.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
