package com.alvatix.youli.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvatix.youli.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GetShopList's rules for the values its callers really send: "0" flags, "null"/absent ids, a failed fix. */
@RunWith(RobolectricTestRunner.class)
public class ShopListRulesTest extends TestServer {

    private static JsonObject list(String... pairs) throws Exception {
        Map<String, Object> fields = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        JsonObject answer = call("GetShopList", fields);
        assertEquals(0, answer.get("status").getAsInt());
        return answer;
    }

    private static int count(String key, String value) {
        return get().store.where("shops", key, value).size();
    }

    @Test
    public void missingIdsAndAFailedFixFilterNothingAndRecommendZeroKeepsRecommendedShops() throws Exception {
        // a failed fix ("0","0") with a radius: the whole city, recommended shops included, no distances
        JsonArray city = list("cityid", "3502", "provinceid", "35", "isrecommend", "0", "distance", "1000",
                "latitude", "0", "longitude", "0").getAsJsonArray("result");
        assertEquals(count("cityid", "3502"), city.size());
        boolean recommended = false;
        for (JsonElement shop : city) {
            assertEquals("", shop.getAsJsonObject().get("distance").getAsString());
            recommended |= "1".equals(shop.getAsJsonObject().get("isrecommend").getAsString());
        }
        assertTrue(recommended);

        // ProductListActivity/IndexSearchShop without extras send "null": no city filter, paged with hasNext
        JsonObject all = list("cityid", "null", "provinceid", "null", "shoptypeid", "4", "page", "1");
        int hotels = count("shoptypeid", "4");
        assertEquals(Math.min(10, hotels), all.getAsJsonArray("result").size());
        assertEquals(hotels > 10 ? 1 : 0, all.get("hasNext").getAsInt());

        // a province without a city: every city of it
        assertEquals(count("provinceid", "31"), list("provinceid", "31").getAsJsonArray("result").size());
    }
}
