/*
 * Parses the province-city-district JSON in assets into a flat list of City objects. Only the city
 * level is kept, and each city is linked to its province code.
 */
package com.alvatix.youli.sortlistview;

import android.content.Context;

import com.alvatix.selectarealib.bean.City;
import com.alvatix.selectarealib.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从 assets 中的省市区数据（ProvCityArea.json）读出全部城市
 */
public class GetCity {

	public List<City> getCity(Context context) {
		List<City> cityList = new ArrayList<City>();
		try {
			// Expects a top-level array of provinces, each with a string code and an optional list
			// of cities.
			JSONArray provinces = new JSONArray(FileUtil.readAssets(context, "ProvCityArea.json"));
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				// Codes are strings in the JSON. Integer.valueOf throws on any non-numeric code,
				// and that exception lands in the catch below.
				int parentid = Integer.valueOf(province.getString("code"));
				JSONArray cities = province.optJSONArray("list");
				// Provinces without a city list are skipped instead of failing the whole read.
				if (cities == null) {
					continue;
				}
				for (int j = 0; j < cities.length(); j++) {
					JSONObject item = cities.getJSONObject(j);
					City city = new City();
					city.setCityid(Integer.valueOf(item.getString("code")));
					city.setCityname(item.getString("name"));
					// For example, province code "1" with city {code "2", name "A"} yields a City
					// with id 2, name "A" and parent 1.
					city.setParentid(parentid);
					cityList.add(city);
				}
			}
		} catch (Exception e) {
			// Any error stops parsing, so the returned list may be partial or empty.
			e.printStackTrace();
		}
		return cityList;
	}
}
