/*
 * Turns a JSON response body into a StringListHolder that carries the numeric code and the strings
 * of the data array. It returns null when the body is not valid JSON or has no data array.
 */
package app.billing.callback;

import android.util.Log;

import app.model.StringListHolder;

import com.quarerel.westwu.network.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseListParser implements ResponseParser{
    @Override
    public Object getResponse(String result) {
        StringListHolder holder = null;
        try {
            JSONObject json = new JSONObject(result);

            holder = new StringListHolder();

            // optInt gives 0 when code is absent, and ProductQueryCallback reads 0 as success.
            holder.code = json.optInt("code");

            json.optString("msg");

            // getJSONArray throws JSONException when data is missing or is not an array, so such a
            // body ends in the null return below.
            JSONArray data = json.getJSONArray("data");
            ArrayList<String> list = new ArrayList<>();

            for(int i=0; i< data.length(); i++){
              list.add((String) data.get(i));
            }
            holder.items = list;
        } catch (JSONException e) {
            Log.e("KnightSDK", e.toString());
            e.printStackTrace();
            holder = null;
        }
        return holder;
    }
}
