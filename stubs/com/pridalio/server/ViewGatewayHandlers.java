// Stand-in for the gateway's image notice and terms APIs, installed on GatewayServer, with the pages
// of GamebasePageServer. It keeps in memory the notices that getImageNotices answers (set with
// setImageNotices), the current terms (two contents: the required terms of service and optional
// push notices) and each user's last agreement sent by updateTerms; install also puts the customer
// center and community page addresses into the launching info.
package com.pridalio.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewGatewayHandlers {
    public static final int TERMS_SEQ = 1;
    public static final String TERMS_VERSION = "1.0";
    private static final long DAY_MILLIS = 86_400_000L;

    private final GamebasePageServer pages;
    /** User id to the last updateTerms payload of that user. */
    public final Map<String, JSONObject> termsAgreements = new ConcurrentHashMap<>();
    private volatile JSONObject imageNotices = new JSONObject();

    public ViewGatewayHandlers(GamebasePageServer pages) {
        this.pages = pages;
    }

    public ViewGatewayHandlers install(GatewayServer gateway) throws JSONException {
        gateway.getLaunchingInfo()
                .put("customerServiceUrl", pages.getBaseUrl() + "/contact")
                .put("communityUrl", pages.getBaseUrl() + "/community");
        gateway.handle("getImageNotices", request -> GatewayServer.Reply.ok(imageNotices.toString()));
        gateway.handle("queryTerms", request -> GatewayServer.Reply.ok(queryTerms(request.parameters.optString("userId")).toString()));
        gateway.handle("getTermsContents", request ->
                GatewayServer.Reply.ok(new JSONObject().put("url", pages.getBaseUrl() + "/terms?contents=1,2").toString()));
        gateway.handle("updateTerms", request -> {
            final String userId = request.parameters.optString("userId");
            if (userId.isEmpty()) {
                return GatewayServer.Reply.fail(-4000001, "updateTerms needs a logged-in user.");
            }
            termsAgreements.put(userId, request.payload);
            return GatewayServer.Reply.ok("{}");
        });
        return this;
    }

    /**
     * getImageNotices answers with these: type POPUP (one page per id) or ROLLING (one notice that
     * rolls through the ids, rollingImageNoticeId 100), each page with the click type (openUrl or
     * custom) and scheme given; no ids means no notice. Never show today lasts a day.
     */
    public void setImageNotices(String type, String clickType, String clickScheme, long... ids) throws JSONException {
        final JSONArray pageList = new JSONArray();
        final StringBuilder idList = new StringBuilder();
        for (long id : ids) {
            pageList.put(new JSONObject().put("imageNoticeId", id).put("clickType", clickType).put("clickScheme", clickScheme)
                    .put("path", pages.getBaseUrl() + "/imagenotice/popup?id=" + id)
                    .put("imageInfo", new JSONObject().put("width", 600).put("height", 400)));
            idList.append(idList.length() == 0 ? "" : ",").append(id);
        }
        imageNotices = new JSONObject().put("hasImageNotice", ids.length > 0).put("type", type).put("footerHeight", 40)
                .put("address", pages.getBaseUrl() + "/imagenotice/rolling?ids=" + idList)
                .put("rollingImageNoticeId", 100).put("nextPopupTimeMillis", System.currentTimeMillis() + DAY_MILLIS)
                .put("pageList", pageList);
    }

    private JSONObject queryTerms(String userId) throws JSONException {
        final JSONObject agreement = termsAgreements.get(userId);
        final JSONArray contents = new JSONArray()
                .put(content(1, "Terms of Service", true, agreement))
                .put(content(2, "Push notices", false, agreement));
        return new JSONObject().put("termsSeq", TERMS_SEQ).put("termsVersion", TERMS_VERSION)
                .put("termsCountryType", "ALL").put("contents", contents);
    }

    private JSONObject content(int seq, String name, boolean required, JSONObject agreement) throws JSONException {
        boolean agreed = false;
        final JSONArray answers = agreement == null ? new JSONArray() : agreement.optJSONArray("contents");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            final JSONObject answer = answers.getJSONObject(i);
            agreed |= answer.optInt("termsContentSeq") == seq && answer.optBoolean("agreed");
        }
        return new JSONObject().put("termsContentSeq", seq).put("name", name).put("required", required)
                .put("agreed", agreed).put("detailPageUrl", pages.getBaseUrl() + "/terms?contents=" + seq);
    }
}
