/*
 * Shows a bottom popup with three linked wheels for choosing a province, a city and a region from
 * a JSON asset. getInstance parses the asset into provinces, each holding its cities and each city
 * its regions, and it must run before the first showPopw. The view is built on the first show and
 * reused afterwards. When a higher wheel moves, the listener refills the lower lists and wheels
 * and keeps the six selected id and name fields in step with what is shown. Confirm hands those
 * fields to the callback.
 */
package com.alvatix.selectarealib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.selectarealib.bean.CityAreaBean;
import com.alvatix.selectarealib.bean.ProvAreaBean;
import com.alvatix.selectarealib.bean.RegionAreaBean;
import com.alvatix.selectarealib.utils.FileUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectProvinceWheelPopW {

	/**
	 * Passing this as mode hides the region wheel. It only counts when passed before the
	 * first show, because the view is built once.
	 */
	public static int NOREGION = -999;
	
	private int type = 0;
	Activity activity;
	PopupWindow popW;
	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;
	private String[] provinceArray;
	private String[] cityArray;
	private String[] regionArray;
	/**
	 * These hold the selected ids and names. They stay at "-1" and empty until the view is built,
	 * and an id of "-1" with the name " " marks an empty city or region list.
	 */
	private String provinceId = "-1";
	private String cityId = "-1";
	private String regionId = "-1";
	private String provinceName = "";
	private String cityName = "";
	private String regionName = "";
	SelectProvinceWheelPopWonClick onClick;

	/**
	 * cityList and regionList hold the children of the current province and city. Their order
	 * matches cityArray and regionArray, so a wheel index is also a list index.
	 */
	ArrayList<ProvAreaBean> dateList = new ArrayList<ProvAreaBean>();
	ArrayList<CityAreaBean> cityList = new ArrayList<CityAreaBean>();
	ArrayList<RegionAreaBean> regionList = new ArrayList<RegionAreaBean>();

	public void getInstance(Activity activity) {
		this.activity = activity;
		// 解析本地定位数据
		String list = FileUtil.readAssets(activity, "ProvCityArea.json");
		// A parse failure yields an empty list, but initPopw later reads element 0, so the asset
		// must hold at least one province.
		dateList = getProCity(list);

		cityList = new ArrayList<CityAreaBean>();
		regionList = new ArrayList<RegionAreaBean>();

	}

	public PopupWindow showPopw(View parentView, SelectProvinceWheelPopWonClick onClick) {
		this.onClick = onClick;
		// The view is built only once, so the first show fixes the data and the region wheel's
		// visibility. Later shows reopen the view with the last selection still in place.
		if (popW == null) {
			initPopw();
		}
		popW.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return popW;
	}

	public PopupWindow showPopw(View parentView, int mode, SelectProvinceWheelPopWonClick onClick) {
		this.onClick = onClick;
		this.type = mode;
		if (popW == null) {
			initPopw();
		}
		popW.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return popW;
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void initPopw() {
		LayoutInflater lf = LayoutInflater.from(activity);
		View v = lf.inflate(R.layout.popw_select_area, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Being focusable with a background drawable lets the popup be dismissed by the back key
		// or by a touch outside it.
		popW.setFocusable(true);
		popW.setBackgroundDrawable(new BitmapDrawable());

		// 省、市、区
		wheel1 = (WheelView) v.findViewById(R.id.wheel1);
		wheel2 = (WheelView) v.findViewById(R.id.wheel2);
		wheel3 = (WheelView) v.findViewById(R.id.wheel3);

		// Hiding the wheel does not stop region data from loading: the region id and name are
		// still filled in and passed on confirm.
		if (type == NOREGION) {
			wheel3.setVisibility(View.GONE);
		} else {
			wheel3.setVisibility(View.VISIBLE);
		}

		// The three listeners all write the same shared fields, and onChanged tells the wheels
		// apart by reference.
		wheel1.addChangingListener(new wheelListener());
		wheel2.addChangingListener(new wheelListener());
		wheel3.addChangingListener(new wheelListener());

		Button no = (Button) v.findViewById(R.id.no);
		Button yes = (Button) v.findViewById(R.id.yes);

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popW.dismiss();
				onClick.cancleOnClick();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popW.dismiss();

				// This reports the stored fields, not the wheels' positions; the listener keeps
				// the two in step.
				onClick.sureOnClick(provinceId, cityId, regionId, provinceName, cityName, regionName);
			}
		});

		// Province names go in list order, with a null name shown as a single space.
		int i = 0;
		provinceArray = new String[dateList.size()];
		for (ProvAreaBean a : dateList) {
			if (a.getName() != null) {
				provinceArray[i] = a.getName();
			} else {
				provinceArray[i] = " ";
			}
			i++;
		}
		// Selection starts on the first province to match setCurrentItem(0) below, which needs
		// dateList to be non-empty.
		provinceName = dateList.get(0).getName();
		provinceId = dateList.get(0).getCode();
		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(activity, provinceArray));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);

		// This collects the cities of each province whose code equals provinceId; with unique
		// codes, that is only the first province's list.
		for (int x = 0; x < dateList.size(); x++) {
			if (provinceId.equals(dateList.get(x).getCode())) {
				if (dateList.get(x).getList() != null) {
					cityList.addAll(dateList.get(x).getList());
				}
			}
		}

		int j = 0;
		// An empty city list becomes one blank entry with id "-1", so the wheel is never empty.
		// For example, a province with no cities gives cityArray [" "].
		if (cityList != null && cityList.size() > 0) {
			cityArray = new String[cityList.size()];
			for (CityAreaBean a : cityList) {
				if (a.getName() != null) {
					cityArray[j] = a.getName();
				} else {
					cityArray[j] = " ";
				}
				j++;
			}
			cityName = cityList.get(0).getName();
			cityId = cityList.get(0).getCode();
		} else {
			cityArray = new String[1];
			cityArray[0] = " ";
			cityName = " ";
			cityId = "-1";
		}
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(activity, cityArray));
		wheel2.setCurrentItem(0);
		wheel2.setVisibleItems(7);

		// Regions come from the city whose code matches cityId. With the "-1" placeholder the list
		// is empty, so nothing is added.
		for (int y = 0; y < cityList.size(); y++) {
			if (cityId.equals(cityList.get(y).getCode())) {
				if (cityList.get(y).getList() != null) {
					regionList.addAll(cityList.get(y).getList());
				}
			}
		}

		int k = 0;
		if (regionList != null && regionList.size() > 0) {
			regionArray = new String[regionList.size()];
			for (RegionAreaBean a : regionList) {
				if (a.getName() != null) {
					regionArray[k] = a.getName();
				} else {
					regionArray[k] = " ";
				}
				k++;
			}
			regionName = regionList.get(0).getName();
			regionId = regionList.get(0).getCode();
		} else {
			regionArray = new String[1];
			regionArray[0] = " ";
			regionName = " ";
			regionId = "-1";
		}
		wheel3.setViewAdapter(new ArrayWheelAdapter<String>(activity, regionArray));
		wheel3.setCurrentItem(0);
		wheel3.setVisibleItems(7);

	}

	/*
	 * 解析定位数据
	 */
	public ArrayList<ProvAreaBean> getProCity(String list) {
		// The JSON array is parsed into provinces, and the anonymous TypeToken subclass keeps the
		// generic element type that erasure would drop. A parse error is printed, and the empty
		// list is returned instead.
		ArrayList<ProvAreaBean> dateList = new ArrayList<ProvAreaBean>();
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<ProvAreaBean>>() {
			}.getType();
			dateList = gson.fromJson(list, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateList;
	}

	/**
	 * 选择监听
	 */
	class wheelListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// When wheel1 changes, the city wheel is rebuilt for the new province and reset to 0.
			// The region wheel is then rebuilt for that first city, so each lower selection points
			// at index 0 of its new list.
			if (wheel == wheel1) {
				provinceName = dateList.get(newValue).getName();
				provinceId = dateList.get(newValue).getCode();
				
				cityList.clear();
				if (provinceId.equals(dateList.get(newValue).getCode())) {
					if (dateList.get(newValue).getList() != null) {
						cityList.addAll(dateList.get(newValue).getList());
					}
				}

				int j = 0;
				if (cityList != null && cityList.size() > 0) {
					cityArray = new String[cityList.size()];
					for (CityAreaBean a : cityList) {
						if (a.getName() != null) {
							cityArray[j] = a.getName();
						} else {
							cityArray[j] = " ";
						}
						j++;
					}
					cityName = cityList.get(0).getName();
					cityId = cityList.get(0).getCode();
				} else {
					cityArray = new String[1];
					cityArray[0] = " ";
					cityName = " ";
					cityId = "-1";
				}
				wheel2.setViewAdapter(new ArrayWheelAdapter<String>(activity, cityArray));
				// The wheel is reset to 0 so that the city shown matches the cityName and cityId
				// just stored.
				wheel2.setCurrentItem(0);

				regionList.clear();
				if (cityList != null && cityList.size() > 0) {
					if (cityId.equals(cityList.get(0).getCode())) {
						if (cityList.get(0).getList() != null) {
							regionList.addAll(cityList.get(0).getList());
						}
					}
				}
				int k = 0;
				if (regionList != null && regionList.size() > 0) {
					regionArray = new String[regionList.size()];
					for (RegionAreaBean a : regionList) {
						if (a.getName() != null) {
							regionArray[k] = a.getName();
						} else {
							regionArray[k] = " ";
						}
						k++;
					}
					regionName = regionList.get(0).getName();
					regionId = regionList.get(0).getCode();
				} else {
					regionArray = new String[1];
					regionArray[0] = " ";
					regionName = " ";
					regionId = "-1";
				}
				wheel3.setViewAdapter(new ArrayWheelAdapter<String>(activity, regionArray));
				wheel3.setCurrentItem(0);

			} else if (wheel == wheel2) {
				// When wheel2 changes, newValue indexes cityList, because cityArray was built from
				// it in the same order. The region wheel is then rebuilt for that city and reset
				// to 0.
				cityName = cityList.get(newValue).getName();
				cityId = cityList.get(newValue).getCode();
				
				regionList.clear();
				if (cityId.equals(cityList.get(newValue).getCode())) {
					if (cityList.get(newValue).getList() != null) {
						regionList.addAll(cityList.get(newValue).getList());
					}
				}

				int k = 0;
				if (regionList != null && regionList.size() > 0) {
					regionArray = new String[regionList.size()];
					for (RegionAreaBean a : regionList) {
						if (a.getName() != null) {
							regionArray[k] = a.getName();
						} else {
							regionArray[k] = " ";
						}
						k++;
					}
					regionName = regionList.get(0).getName();
					regionId = regionList.get(0).getCode();
				} else {
					regionArray = new String[1];
					regionArray[0] = " ";
					regionName = " ";
					regionId = "-1";
				}
				wheel3.setViewAdapter(new ArrayWheelAdapter<String>(activity, regionArray));
				wheel3.setCurrentItem(0);
			} else {
				// A wheel3 change only updates the region fields, because no other wheel depends
				// on the region.
				regionName = regionList.get(newValue).getName();
				regionId = regionList.get(newValue).getCode();

			}

		}

	}

}
