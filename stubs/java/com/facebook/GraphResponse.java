// Stand-in for a Graph API response (com.facebook:facebook-core): the object, null on error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject mObject;

    GraphResponse(JSONObject object)
    {
        mObject = object;
    }

    public JSONObject getJSONObject()
    {
        return mObject;
    }
}
