/*
 * Stand-in for the alisign server AliPayModuleWeb calls, which can't be reached from here (see
 * README). It computes its answers from the request: no payment is taken.
 */
package com.brilavan.stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * /alisign takes value = URL-encoded Base64 of "name=value&amp;..." and answers the URL of a pay page
 * built from it (an empty 400 answer when a field is missing); /h5pay serves that page, whose links
 * lead back to the return URL unpaid or to the quit URL.
 */
public class AliSignServer extends StubServer {

    public static final int PORT = 8998;
    public static final String PAGE = "http://zf.payment.example:8998/h5pay";

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if ("/h5pay".equals(path)) {
            return "<html><body><p>" + query.get("subject") + " " + query.get("total_fee") + "</p>"
                    + "<a href=\"" + query.get("return_url") + "?is_success=F\">unpaid</a> "
                    + "<a href=\"" + query.get("show_url") + "\">quit</a></body></html>";
        }
        Map<String, String> request = parse(new String(Base64.getDecoder().decode(query.get("value")), StandardCharsets.UTF_8));
        if (!"/alisign".equals(path) || missing(request, "appid", "payPrice", "paySubject", "return_url", "show_url") != null) {
            throw new IllegalArgumentException("bad request");
        }
        return PAGE + "?out_trade_no=" + enc(request.get("appid") + "-" + request.get("userdata"))
                + "&total_fee=" + enc(request.get("payPrice")) + "&subject=" + enc(request.get("paySubject"))
                + "&return_url=" + enc(request.get("return_url")) + "&show_url=" + enc(request.get("show_url"));
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
