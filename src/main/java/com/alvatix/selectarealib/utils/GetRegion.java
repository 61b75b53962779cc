/*
 * Parses ProvCityArea.json on every call and flattens it three levels deep into one list of
 * regions in file order. The list does not keep which city or province each region belongs to.
 */
package com.alvatix.selectarealib.utils;

import android.content.Context;

import com.alvatix.selectarealib.bean.CityAreaBean;
import com.alvatix.selectarealib.bean.ProvAreaBean;
import com.alvatix.selectarealib.bean.Region;
import com.alvatix.selectarealib.bean.RegionAreaBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * ProvCityArea.json 中所有市下的全部区
 */
public class GetRegion {

	public List<Region> getRegion(Context context) {
		List<Region> regions = new ArrayList<Region>();
		List<ProvAreaBean> list = new Gson().fromJson(FileUtil.readAssets(context, "ProvCityArea.json"),
				new TypeToken<ArrayList<ProvAreaBean>>() {
				}.getType());
		// For an empty or unreadable asset Gson yields null, and the empty list is returned.
		if (list == null) {
			return regions;
		}
		for (ProvAreaBean p : list) {
			// A province or city with no sub-list is skipped instead of failing.
			if (p.getList() == null) {
				continue;
			}
			for (CityAreaBean c : p.getList()) {
				if (c.getList() == null) {
					continue;
				}
				for (RegionAreaBean r : c.getList()) {
					// parseInt throws on a non-numeric code, which ends the whole call.
					regions.add(new Region(Integer.parseInt(r.getCode()), r.getName()));
				}
			}
		}
		return regions;
	}
}
