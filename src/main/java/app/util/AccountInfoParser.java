/*
 * Turns a JSON response body into a CreateOrderResult, holding the top-level code, msg, protocol
 * and tips plus order details from the nested data object. It returns null when the text is not
 * valid JSON. A missing data object still yields a CreateData, with its fields left unset.
 */
package app.util;

import app.model.CreateOrderResult;

import com.quarerel.westwu.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInfoParser implements ResponseParser{
    @Override
    public Object getResponse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONObject dataObj = object.optJSONObject("data");
            CreateOrderResult result = new CreateOrderResult();

            CreateOrderResult.CreateData createData = new CreateOrderResult.CreateData();
            // optJSONObject gives null when data is absent or not an object, so this block is
            // skipped.
            if(dataObj != null) {
                // The opt getters do not throw, so a missing key yields an empty string or 0
                // instead of failing the whole parse.
                createData.ownOrderId = dataObj.optString("ownOrderId");
                createData.payProductId = dataObj.optString("payProductId");
                createData.vc = dataObj.optInt("vc");
                createData.vcb = dataObj.optInt("vcb");
                createData.rvcl = dataObj.optString("rvcl");
                createData.packageName = dataObj.optString("packageName");
                createData.startActivity = dataObj.optString("startActivity");
                createData.lastPurchaseToken = dataObj.optString("lastPurchaseToken");
            }
            result.createData = createData;
            result.code = object.optInt("code");
            result.msg = object.optString("msg");
            result.protocol = object.optInt("protocol");
            result.tips = object.optInt("tips");

            return result;
        } catch (JSONException e) {
        }
        // Reached only when the outer text fails to parse as JSON.
        return null;
    }
}
