/*
 * Maps a JSON response to a VerifyResult: nationalAmount, currencyFlag and firstVerify from the
 * nested data object, plus the top-level code, msg, protocol and tips. It returns null only when
 * the text is not valid JSON.
 */
package app.util;

import app.model.VerifyResult;

import com.quarerel.westwu.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyParser implements ResponseParser {
    @Override
    public Object getResponse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONObject dataObj = object.optJSONObject("data");
            VerifyResult result = new VerifyResult();

            // VerifyData is always attached, even when data is missing, so any parsed response has
            // a non-null verifyData.
            VerifyResult.VerifyData verifyData = new VerifyResult.VerifyData();
            if(dataObj != null) {
                verifyData.nationalAmount = dataObj.optString("nationalAmount");
                verifyData.currencyFlag = dataObj.optString("currencyFlag");
                // A missing firstVerify reads as 0, and missing strings as empty.
                verifyData.firstVerify = dataObj.optInt("firstVerify");
            }
            result.verifyData = verifyData;
            result.code = object.optInt("code");
            result.msg = object.optString("msg");
            result.protocol = object.optInt("protocol");
            result.tips = object.optInt("tips");

            return result;
        } catch (JSONException e) {
        }
        return null;
    }
}
