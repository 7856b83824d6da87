// Stand-in for the Facebook SDK's GraphResponse: the JSON object a Graph request returned (null
// when the request failed or the answer was no JSON object), and the request for its next or
// previous page.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT, PREVIOUS
    }

    private final GraphRequest request;
    private final JSONObject jsonObject;

    GraphResponse(GraphRequest request, JSONObject jsonObject) {
        this.request = request;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** A request for the page that "paging" links to, or null where there is none. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = jsonObject == null ? null : jsonObject.optJSONObject("paging");
        String link = paging == null ? null
                : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        return link == null ? null : new GraphRequest(request.getAccessToken(), link);
    }
}
