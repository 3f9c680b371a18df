/*
 * Maps a JSON reply string to a BaseResult with its code, msg, protocol and tips. Malformed input
 * returns null because the JSONException is caught. The AgHySDK argument is not stored.
 */
package app.internal;

import app.model.BaseResult;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolResponseParser implements ResponseParser {
    public ProtocolResponseParser(AgHySDK sdk) {
    }

    @Override
    public Object getResponse(String response) {
        try {
            return from(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Absent keys become 0 or empty text. For example, {"protocol":2} gives protocol 2 with code
     * and tips 0.
     */
    private BaseResult from(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);

        // 将 JSONObject 转换为 BaseResult 对象并返回
        BaseResult result = new BaseResult();
        result.code = jsonObject.optInt("code");
        result.msg = jsonObject.optString("msg");
        result.protocol = jsonObject.optInt("protocol");
        result.tips = jsonObject.optInt("tips");
        return result;
    }
}
