/*
 * Parses a JSON reply into a BaseResult by reading code, msg, protocol and tips. Invalid JSON, or
 * JSON that is not an object, returns null instead of an exception. The AgHySDK constructor
 * argument is ignored.
 */
package app.internal;

import app.model.BaseResult;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedResponseParser implements ResponseParser {
    public ParsedResponseParser(AgHySDK sdk) {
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
     * optInt and optString give 0 or empty text for absent keys. For example, {"msg":"x"} yields
     * code 0 and msg "x".
     */
    private BaseResult from(String jsonString) throws JSONException {    // 解析JSON字符串为 BaseResult 对象
        JSONObject jsonObject = new JSONObject(jsonString);
        // 将解析出的值赋值给 BaseResult 对象
        BaseResult result = new BaseResult();
        result.code = jsonObject.optInt("code");
        result.msg = jsonObject.optString("msg");
        result.protocol = jsonObject.optInt("protocol");
        result.tips = jsonObject.optInt("tips");
        return result;
    }
}
