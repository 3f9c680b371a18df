/*
 * Parses a JSON response into a QueryCoinResult with code, msg, protocol, tips and the vcb from
 * the nested data object. Invalid JSON yields null.
 */
package app.util;

import app.model.QueryCoinResult;

import com.quarerel.westwu.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class VcbParser implements ResponseParser {
    @Override
    public Object getResponse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONObject dataObj = object.optJSONObject("data");
            QueryCoinResult result = new QueryCoinResult();
            result.code = object.optInt("code");
            result.msg = object.optString("msg");
            result.protocol = object.optInt("protocol");
            result.tips = object.optInt("tips");

            // Without a data object vcb is left unset, and a data object lacking vcb gives 0.
            if (dataObj != null)
                result.vcb = dataObj.optInt("vcb");

            return result;
        } catch (JSONException e) {
        }
        return null;
    }
}
