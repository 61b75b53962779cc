/*
 * Parses the whole ProvCityArea.json asset with Gson on every call and turns each top-level entry
 * into a Province with an integer code.
 */
package com.alvatix.selectarealib.utils;

import android.content.Context;

import com.alvatix.selectarealib.bean.ProvAreaBean;
import com.alvatix.selectarealib.bean.Province;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * ProvCityArea.json 中的全部省
 */
public class GetProvince {

	public List<Province> getProvinces(Context context) {
		List<Province> provinces = new ArrayList<Province>();
		List<ProvAreaBean> list = new Gson().fromJson(FileUtil.readAssets(context, "ProvCityArea.json"),
				new TypeToken<ArrayList<ProvAreaBean>>() {
				}.getType());
		// An unreadable asset gives an empty string, for which Gson returns null, so an empty list
		// comes back.
		if (list == null) {
			return provinces;
		}
		for (ProvAreaBean p : list) {
			// parseInt throws NumberFormatException when a code is not a plain integer.
			provinces.add(new Province(Integer.parseInt(p.getCode()), p.getName()));
		}
		return provinces;
	}
}
