/*
 * Turns a JSON reply string into a BaseResult with code, msg, protocol and tips. Text that is not
 * a JSON object returns null instead of throwing. The AgHySDK argument is not kept.
 */
package app.internal;

import app.model.BaseResult;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseParser implements ResponseParser {
    public BaseResponseParser(AgHySDK sdk) {
    }

    @Override
    public Object getResponse(String response) {
        try {
            return of(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Missing keys fall back to 0 or empty text. For example, {"code":5} gives code 5, msg "",
     * protocol 0 and tips 0.
     */
    private BaseResult of(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        BaseResult result = new BaseResult();
        result.code = jsonObject.optInt("code");
        result.msg = jsonObject.optString("msg");
        result.protocol = jsonObject.optInt("protocol");
        result.tips = jsonObject.optInt("tips");
        return result;
    }
}
