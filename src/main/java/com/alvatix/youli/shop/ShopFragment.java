/*
 * Builds the shop home screen: a picture carousel, a horizontal strip of eight fixed item views,
 * and three lists of product types, each entry opening a goods list. onCreateView looks up the
 * views, fills the strip, then starts the carousel request and the first type request. The type
 * requests run as a chain, positiontype 0 then 1 then 2, each started only from the previous one's
 * success. Every request calls showLoading before it goes out and dismissLoading when it ends, and
 * a shared counter keeps one progress dialog open until the last request finishes.
 */
package com.alvatix.youli.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.shop.bean.MallAd;
import com.alvatix.youli.shop.bean.MallTypeBean;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MyPagerGalleryView;
import com.alvatix.youli.utils.MyPagerGalleryView.MyOnItemClickListener;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener that findByID registers on the go1 to go24 cells, so
 * those clicks all arrive in onClick below.
 */
public class ShopFragment extends Fragment implements OnClickListener {
	ListView listview1, listview2, listview3;

	TextView no_price;

	/**
	 * The go cells come in pairs, and both cells of a pair open the same type: go1/go2 stand for
	 * entry 0 of list1, go3/go4 for entry 1, and so on, with go9 to go16 for list2 and go17 to
	 * go24 for list3.
	 */
	LinearLayout lay11, lay22, lay33, go1, go2, go3, go4, go5, go6, go7, go8,
			go9, go10, go11, go12, go13, go14, go15, go16, go17, go18, go19,
			go20, go21, go22, go23, go24;
	TextView tv_type11, tv_type31, tv_type51, tv_type71, tv_type91,
			tv_type111, tv_type131, tv_type151, tv_type171, tv_type191,
			tv_type211, tv_type231;;
	ImageView iv_11, iv_21, iv_31, iv_41, iv_51, iv_61, iv_71, iv_81, iv_91,
			iv_101, iv_111, iv_121, iv_131, iv_141, iv_151, iv_161, iv_171,
			iv_181, iv_191, iv_201, iv_211, iv_221, iv_231, iv_241;
	List<String> list = new ArrayList<String>();

	MyPagerGalleryView gallery; // 轮播图
	LinearLayout ll_overlayout;// 轮播图 指示器布局
	LinearLayout ll;
	/**
	 * Replaced as a whole by GetMallAd. Its order matches the picture array passed to the gallery,
	 * so a carousel index from the gallery's click callback indexes this list directly.
	 */
	List<MallAd> mallAdList = new ArrayList<MallAd>();
	/**
	 * One list per positiontype (0, 1, 2). Each is replaced by a new ArrayList when its response
	 * arrives, and each is read both by its MyAdapter and by onClick.
	 */
	List<MallTypeBean> list1 = new ArrayList<MallTypeBean>();
	List<MallTypeBean> list2 = new ArrayList<MallTypeBean>();
	List<MallTypeBean> list3 = new ArrayList<MallTypeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_shop, null);
		// Must run before any code below, because the search button, the strip container and the
		// gallery it looks up are used right away.
		findByID(view);

		lay22 = (LinearLayout) view.findViewById(R.id.lay22);
		lay33 = (LinearLayout) view.findViewById(R.id.lay33);
		// Created before GetMallAd and GetMallType run, because showLoading and dismissLoading do
		// nothing while loadingDialog is null.
		loadingDialog = new CircularProgressDialog(getActivity());

		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		// Adds eight identical views to scroll_ll. The loop index becomes each view's tag, so a
		// click handler can tell the views apart.
		for (int i = 0; i < 8; i++) {
			View v = View.inflate(getActivity(), R.layout.flash_sale_view, null);
			v.setTag(i);

			// The no_price field is reassigned on each pass and ends up pointing at the eighth
			// view. The strike-through flag is set on every view's own TextView paint.
			no_price = (TextView) v.findViewById(R.id.no_price);
			no_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			LinearLayout lay = (LinearLayout) v.findViewById(R.id.lay);
			ViewGroup.LayoutParams params = lay.getLayoutParams();
			// Each item takes a fifth of the screen width. For example, a 1080 px wide screen
			// gives 216 px per item, so the eight items take 1728 px and the strip is wider than
			// the screen.
			params.width = Tools.getScreenWidth(getActivity()) / 5;
			lay.setLayoutParams(params);

			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			scroll_ll.addView(v);
		}

		view.findViewById(R.id.lay_cart).setOnClickListener(
				new OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(View v) {
						// A stored userid of "-1", which is also the default when none is saved,
						// counts as logged out. That case opens LoginActivity; any other value
						// opens ShoppingCart.
						if (MySharedPreference.get("userid", "-1",
								getActivity()).equals("-1")) {
							// 用户未登录，跳到登录界面
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									ShoppingCart.class);
							startActivity(intent);
						}
					}
				});
		// Both requests start at once, and each calls showLoading, which raises totalDialog to 2.
		// The dialog therefore stays up until both have called dismissLoading.
		GetMallAd(); // 获取轮播图
		GetMallType(0); // 获取类型
		return view;
	}

	// 依次加载 positiontype 0、1、2 三组类型
	private void GetMallType(final int positiontype) {
		// Paired with exactly one dismissLoading, called from onSuccess or from onFailure, so the
		// request counter returns to its earlier value once the response is handled.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// The parameters go into a map that AESUtil.Ase turns into the single "content" field.
		// versioncode and terminalType are sent as plain form fields beside it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("positiontype", positiontype);
		map.put("neednumber", "8");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		System.out
				.println("---GetMallType----http://203.0.113.1:8401/ApiV2/Interface/GetMallType?"
						+ params);
		// AsyncHttpClient posts in the background and calls the handler methods back once the
		// response arrives. That is why the chain to the next positiontype is started from inside
		// onSuccess.
		client.post(AppConfig.URL + "GetMallType",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// The response body is first decoded with AESUtil.decrypt and then
							// parsed as JSON. A failure at either step goes to the catch below, so
							// no list is updated and the chain stops there.
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							// A status of 0 means "result" holds a JSON array of types. Any other
							// status means "result" holds a message, which is shown as a toast.
							switch (json.getInt("status")) {
							case 0:
								/***************** 转化mallTypeList ********************/
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<MallTypeBean>>() {
								}.getType();
								// Gson needs the TypeToken to know the element type of the generic
								// ArrayList. Without it the elements would not come back as
								// MallTypeBean objects.
								List<MallTypeBean> list = gson.fromJson(json.getString("result"), type);
								if (positiontype == 0) {
									// A new list and a new adapter are built each time instead of
									// changing the old ones. The adapter keeps the list reference
									// it was given, and onClick reads list1 to list3 directly.
									list1 = new ArrayList<MallTypeBean>();
									list1.addAll(list);
									adapter1 = new MyAdapter(getActivity(), list1);
									listview1.setAdapter(adapter1);
									// Called only after setAdapter, so it measures the rows of the
									// newly set adapter.
									Tools.setListViewHeightBasedOnChildren(listview1);
									// The next request is started before this callback's
									// dismissLoading. Its showLoading raises the counter first, so
									// the dialog does not close and reopen between steps 0, 1 and
									// 2.
									GetMallType(1);
								} else if (positiontype == 1) {
									list2 = new ArrayList<MallTypeBean>();
									list2.addAll(list);
									adapter2 = new MyAdapter(getActivity(), list2);
									listview2.setAdapter(adapter2);
									Tools.setListViewHeightBasedOnChildren(listview2);
									GetMallType(2);
								} else if (positiontype == 2) {
									list3 = new ArrayList<MallTypeBean>();
									list3.addAll(list);
									adapter3 = new MyAdapter(getActivity(), list3);
									listview3.setAdapter(adapter3);
									Tools.setListViewHeightBasedOnChildren(listview3);
								}
								break;
							// A non-zero status also ends the chain, because no further
							// GetMallType call happens on this path.
							default:
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs on every success path, including after a caught exception, so each
						// showLoading is matched once.
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A network or HTTP failure shows a fixed toast and ends the chain at this
						// positiontype.
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/**
	 * Replaced together with list1 to list3 inside GetMallType's success callback.
	 */
	MyAdapter adapter1, adapter2, adapter3;

	/**
	 * Fills the fixed grid of go1 to go8 from up to four types, two cells per type. All eight
	 * cells are first made INVISIBLE, then the pairs for the first list.size() types are made
	 * visible. A size of 0 hides the whole block with GONE, so it takes no space. Any size above 4
	 * matches no case, so all eight cells stay invisible.
	 */
	void swchTypeOne(List<MallTypeBean> list) {
		lay11.setVisibility(View.VISIBLE);
		go1.setVisibility(View.INVISIBLE);
		go2.setVisibility(View.INVISIBLE);
		go3.setVisibility(View.INVISIBLE);
		go4.setVisibility(View.INVISIBLE);
		go5.setVisibility(View.INVISIBLE);
		go6.setVisibility(View.INVISIBLE);
		go7.setVisibility(View.INVISIBLE);
		go8.setVisibility(View.INVISIBLE);
		// Each case repeats the lower ones and adds one more pair. For example, size 3 shows go1
		// to go6 for entries 0, 1 and 2, while go7 and go8 stay INVISIBLE but still keep their
		// space.
		switch (list.size()) {
		case 0:
			lay11.setVisibility(View.GONE);
			break;
		case 1:
			go1.setVisibility(View.VISIBLE);
			go2.setVisibility(View.VISIBLE);
			tv_type11.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_11);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_21);
			break;

		case 2:
			// 0 1
			go1.setVisibility(View.VISIBLE);
			go2.setVisibility(View.VISIBLE);
			tv_type11.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_11);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_21);
			// 2 3
			go3.setVisibility(View.VISIBLE);
			go4.setVisibility(View.VISIBLE);
			tv_type31.setText(list.get(1).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon(),
					iv_31);
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon2(),
					iv_41);
			break;
		case 3:
			// 0 1
			go1.setVisibility(View.VISIBLE);
			go2.setVisibility(View.VISIBLE);
			tv_type11.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_11);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_21);
			// 2 3
			go3.setVisibility(View.VISIBLE);
			go4.setVisibility(View.VISIBLE);
			tv_type31.setText(list.get(1).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon(),
					iv_31);
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon2(),
					iv_41);
			// 4 5
			go5.setVisibility(View.VISIBLE);
			go6.setVisibility(View.VISIBLE);
			tv_type51.setText(list.get(2).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon(),
					iv_51);
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon2(),
					iv_61);
			break;
		case 4:
			// 0 1
			go1.setVisibility(View.VISIBLE);
			go2.setVisibility(View.VISIBLE);
			tv_type11.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_11);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_21);
			// 2 3
			go3.setVisibility(View.VISIBLE);
			go4.setVisibility(View.VISIBLE);
			tv_type31.setText(list.get(1).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon(),
					iv_31);
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon2(),
					iv_41);
			// 4 5
			go5.setVisibility(View.VISIBLE);
			go6.setVisibility(View.VISIBLE);
			tv_type51.setText(list.get(2).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon(),
					iv_51);
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon2(),
					iv_61);
			// 6 7
			go7.setVisibility(View.VISIBLE);
			go8.setVisibility(View.VISIBLE);
			tv_type71.setText(list.get(3).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(3).getTypeicon(),
					iv_71);
			Tools.ImageLoaderShow(getActivity(), list.get(3).getTypeicon2(),
					iv_81);
			break;
		}
	}

	/**
	 * Shows the types two to a row: the left half binds the entry at position*2 and the right half
	 * the entry at position*2+1. Both images of a half open GoodsList for the same type.
	 */
	class MyAdapter extends BaseAdapter {
		Activity activity;
		List<MallTypeBean> list;

		/**
		 * Keeps the caller's list reference, so the rows show whatever that list holds when they
		 * are drawn.
		 */
		public MyAdapter(Activity activity, List<MallTypeBean> list) {
			super();
			this.activity = activity;
			this.list = list;
		}

		/**
		 * Row count is the type count divided by two, rounded up. For example, 5 types give 5/2+1
		 * = 3 rows, and 4 types give 2 rows.
		 */
		@Override
		public int getCount() {
			// 每行显示两个类型
			return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from list by index in getView, so no item object or id is
			// offered here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For row 2, index is 4 and index1 is 5. With 5 types, index1 is out of range, and the
			// right half is handled by the check further down.
			final int index = position * 2;
			final int index1 = position * 2 + 1;
			HoldView holdView;
			// A new row is inflated only when there is no view to recycle. A recycled row reuses
			// the children cached in its HoldView tag instead of looking them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_new_shop, null);
				holdView = new HoldView();
				holdView.lay11 = (LinearLayout) convertView
						.findViewById(R.id.lay11);
				holdView.lay22 = (LinearLayout) convertView
						.findViewById(R.id.lay22);
				holdView.go1 = (LinearLayout) convertView.findViewById(R.id.go1);
				holdView.go2 = (LinearLayout) convertView.findViewById(R.id.go2);
				holdView.go3 = (LinearLayout) convertView.findViewById(R.id.go3);
				holdView.go4 = (LinearLayout) convertView.findViewById(R.id.go4);
				holdView.tv_type31 = (TextView) convertView
						.findViewById(R.id.tv_type31);
				holdView.tv_type11 = (TextView) convertView
						.findViewById(R.id.tv_type11);
				holdView.iv_11 = (ImageView) convertView
						.findViewById(R.id.iv_11);
				holdView.iv_21 = (ImageView) convertView
						.findViewById(R.id.iv_21);
				holdView.iv_31 = (ImageView) convertView
						.findViewById(R.id.iv_31);
				holdView.iv_41 = (ImageView) convertView
						.findViewById(R.id.iv_41);

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			// The left half is always bound, because index is below list.size() for every row
			// counted by getCount.
			holdView.tv_type11.setText(list.get(index).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(index).getTypeicon(),
					holdView.iv_11);
			Tools.ImageLoaderShow(getActivity(),
					list.get(index).getTypeicon2(), holdView.iv_21);
			// Listeners are set again on every bind, so a recycled row drops the previous row's
			// index. Each listener captures its own final index.
			holdView.iv_11.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GoodsList.class);
					intent.putExtra("producttype", list.get(index).getId());
					intent.putExtra("title", list.get(index).getTypename());
					startActivity(intent);
				}
			});
			holdView.iv_21.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GoodsList.class);
					intent.putExtra("producttype", list.get(index).getId());
					intent.putExtra("title", list.get(index).getTypename());
					startActivity(intent);
				}
			});

			// Only rows with a second type fill the right half. It must be set VISIBLE again here,
			// because a recycled view may come from a row where it had been hidden.
			if (index1 < list.size()) {
				holdView.lay22.setVisibility(View.VISIBLE);
				holdView.tv_type31.setText(list.get(index1).getTypename());
				Tools.ImageLoaderShow(getActivity(), list.get(index1)
						.getTypeicon(), holdView.iv_31);
				Tools.ImageLoaderShow(getActivity(), list.get(index1)
						.getTypeicon2(), holdView.iv_41);
				holdView.iv_31.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								GoodsList.class);
						intent.putExtra("producttype", list.get(index1).getId());
						intent.putExtra("title", list.get(index1).getTypename());
						startActivity(intent);
					}
				});
				holdView.iv_41.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								GoodsList.class);
						intent.putExtra("producttype", list.get(index1).getId());
						intent.putExtra("title", list.get(index1).getTypename());
						startActivity(intent);
					}
				});

			}else{
				// INVISIBLE instead of GONE keeps the left half at half width in the last row of
				// an odd-sized list.
				holdView.lay22.setVisibility(View.INVISIBLE);
			}
			return convertView;
			
		}

		/**
		 * Holds the child views of one row, stored as the row view's tag, so that binding a
		 * recycled row needs no findViewById calls.
		 */
		class HoldView {
			LinearLayout lay11, lay22, go1, go2, go3, go4;
			ImageView iv_11, iv_21, iv_31, iv_41;
			TextView tv_type11, tv_type31;
		}

	}

	/**
	 * Does for lay22 and go9 to go16 what swchTypeOne does for the first block. It hides all eight
	 * cells and uses GONE on an empty list, then reveals cells by list size. Sizes above 4 leave
	 * every cell hidden.
	 */
	void swchTypeTwo(List<MallTypeBean> list) {
		lay22.setVisibility(View.VISIBLE);
		go9.setVisibility(View.INVISIBLE);
		go10.setVisibility(View.INVISIBLE);
		go11.setVisibility(View.INVISIBLE);
		go12.setVisibility(View.INVISIBLE);
		go13.setVisibility(View.INVISIBLE);
		go14.setVisibility(View.INVISIBLE);
		go15.setVisibility(View.INVISIBLE);
		go16.setVisibility(View.INVISIBLE);
		switch (list.size()) {
		case 0:
			lay22.setVisibility(View.GONE);
			break;
		case 1:
			// 0 1
			go9.setVisibility(View.VISIBLE);
			go10.setVisibility(View.VISIBLE);
			tv_type91.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_91);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_101);
			break;
		case 2:
			go11.setVisibility(View.VISIBLE);
			go12.setVisibility(View.VISIBLE);
			tv_type111.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_111);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_121);
			// 0 1
			go9.setVisibility(View.VISIBLE);
			go10.setVisibility(View.VISIBLE);
			tv_type91.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_91);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_101);

			break;
		case 3:
			go11.setVisibility(View.VISIBLE);
			go12.setVisibility(View.VISIBLE);
			tv_type111.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_111);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_121);
			// 0 1
			go9.setVisibility(View.VISIBLE);
			go10.setVisibility(View.VISIBLE);
			tv_type91.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_91);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_101);
			// 2 3
			go13.setVisibility(View.VISIBLE);
			go14.setVisibility(View.VISIBLE);
			tv_type131.setText(list.get(2).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon(),
					iv_131);
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon2(),
					iv_141);
			break;
		case 4:
			go11.setVisibility(View.VISIBLE);
			go12.setVisibility(View.VISIBLE);
			tv_type111.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_111);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_121);
			// 0 1
			go9.setVisibility(View.VISIBLE);
			go10.setVisibility(View.VISIBLE);
			tv_type91.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_91);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_101);
			// 2 3
			go13.setVisibility(View.VISIBLE);
			go14.setVisibility(View.VISIBLE);
			tv_type131.setText(list.get(2).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon(),
					iv_131);
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon2(),
					iv_141);
			// 4 5
			go15.setVisibility(View.VISIBLE);
			go16.setVisibility(View.VISIBLE);
			tv_type151.setText(list.get(3).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(3).getTypeicon(),
					iv_151);
			Tools.ImageLoaderShow(getActivity(), list.get(3).getTypeicon2(),
					iv_161);

			break;
		}
	}

	/**
	 * Same pattern for lay33 and go17 to go24: entry n fills the cell pair that starts at
	 * go(17+2n), for sizes 1 to 4. A size of 0 collapses the block, and larger sizes leave all
	 * cells hidden.
	 */
	void swchTypeThree(List<MallTypeBean> list) {
		lay33.setVisibility(View.VISIBLE);
		go17.setVisibility(View.INVISIBLE);
		go18.setVisibility(View.INVISIBLE);
		go19.setVisibility(View.INVISIBLE);
		go20.setVisibility(View.INVISIBLE);
		go21.setVisibility(View.INVISIBLE);
		go22.setVisibility(View.INVISIBLE);
		go23.setVisibility(View.INVISIBLE);
		go24.setVisibility(View.INVISIBLE);
		switch (list.size()) {
		case 0:
			lay33.setVisibility(View.GONE);
			break;
		case 1:
			// 0 1
			go17.setVisibility(View.VISIBLE);
			go18.setVisibility(View.VISIBLE);
			tv_type171.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_171);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_181);
			break;
		case 2:
			// 0 1
			go17.setVisibility(View.VISIBLE);
			go18.setVisibility(View.VISIBLE);
			tv_type171.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_171);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_181);
			// 2 3
			go19.setVisibility(View.VISIBLE);
			go20.setVisibility(View.VISIBLE);
			tv_type191.setText(list.get(1).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon(),
					iv_191);
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon2(),
					iv_201);
			break;

		case 3:
			// 0 1
			go17.setVisibility(View.VISIBLE);
			go18.setVisibility(View.VISIBLE);
			tv_type171.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_171);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_181);
			// 2 3
			go19.setVisibility(View.VISIBLE);
			go20.setVisibility(View.VISIBLE);
			tv_type191.setText(list.get(1).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon(),
					iv_191);
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon2(),
					iv_201);
			// 4 5
			go21.setVisibility(View.VISIBLE);
			go22.setVisibility(View.VISIBLE);
			tv_type211.setText(list.get(2).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon(),
					iv_211);
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon2(),
					iv_221);
			break;
		case 4:
			// 0 1
			go17.setVisibility(View.VISIBLE);
			go18.setVisibility(View.VISIBLE);
			tv_type171.setText(list.get(0).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon(),
					iv_171);
			Tools.ImageLoaderShow(getActivity(), list.get(0).getTypeicon2(),
					iv_181);
			// 2 3
			go19.setVisibility(View.VISIBLE);
			go20.setVisibility(View.VISIBLE);
			tv_type191.setText(list.get(1).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon(),
					iv_191);
			Tools.ImageLoaderShow(getActivity(), list.get(1).getTypeicon2(),
					iv_201);
			// 4 5
			go21.setVisibility(View.VISIBLE);
			go22.setVisibility(View.VISIBLE);
			tv_type211.setText(list.get(2).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon(),
					iv_211);
			Tools.ImageLoaderShow(getActivity(), list.get(2).getTypeicon2(),
					iv_221);
			// 6 7
			go23.setVisibility(View.VISIBLE);
			go24.setVisibility(View.VISIBLE);
			tv_type231.setText(list.get(3).getTypename());
			Tools.ImageLoaderShow(getActivity(), list.get(3).getTypeicon(),
					iv_231);
			Tools.ImageLoaderShow(getActivity(), list.get(3).getTypeicon2(),
					iv_241);
			break;
		}
	}

	/**
	 * 获取轮播图
	 */
	private void GetMallAd() {
		// Runs alongside the first type request, so its showLoading is one of the two counted by
		// totalDialog when the screen opens.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// No parameters are needed, so an empty map is encoded into "content" in the same form as
		// the type request uses.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		System.out
				.println("---GetMallAd----http://203.0.113.1:8401/ApiV2/Interface/GetMallAd?"
						+ params);
		client.post(AppConfig.URL + "GetMallAd",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								/***************** 转化mallAdList ********************/
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<MallAd>>() {
								}.getType();
								// The field is reassigned here, so the gallery's item click
								// handler sees the new ads once this returns.
								mallAdList = gson.fromJson(
										json.getString("result"), type);
								// The image URLs are copied out in list order. Position i in the
								// carousel is therefore mallAdList.get(i) when it is clicked.
								String[] pictures = new String[mallAdList
										.size()];
								for (int i = 0; i < mallAdList.size(); i++) {
									pictures[i] = mallAdList.get(i).getImgurl();
								}
								// The gallery is given the picture URLs, the ll_overlayout
								// container for its indicator, and one focused and one normal dot
								// drawable.
								gallery.start(getActivity(), pictures, null,
										3000, ll_overlayout,
										R.drawable.dot_focused,
										R.drawable.dot_normal);
								break;
							default:
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});

	}

	/**
	 * Counts requests that have called showLoading but not yet dismissLoading. The dialog is shown
	 * when the count goes up and closed only by the call that brings it down from 1.
	 */
	int totalDialog = 0;
	public CircularProgressDialog loadingDialog;

	/** 显示loading对话框 **/
	public void showLoading() {
		// While loadingDialog is null the counter is not touched either, so calls made before it
		// exists leave the counter unchanged.
		if (loadingDialog != null) {
			totalDialog++;
			// Only the first of several overlapping requests actually shows the dialog and sets
			// its colour. Later ones just raise the count.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
				loadingDialog.setColor("#C30D23");
			}
		}
	}

	/** 关闭loading对话框 **/
	public void dismissLoading() {
		if (loadingDialog != null) {
			// With two requests running, the first dismiss sees 2, keeps the dialog and drops to
			// 1. The second sees 1, closes the dialog and drops to 0.
			if (totalDialog <= 1 && loadingDialog.isShowing())
				loadingDialog.dismiss();
			// Decremented whether or not the dialog was closed, so the count always mirrors the
			// showLoading calls.
			totalDialog--;
		}
	}

	LinearLayout search, scroll_ll;
	HorizontalScrollView scroll;

	/**
	 * Looks up the fixed-grid views, lists, gallery and strip from the inflated layout and wires
	 * their click handlers. lay22 and lay33 are looked up in onCreateView instead.
	 */
	private void findByID(View view) {
		lay11 = (LinearLayout) view.findViewById(R.id.lay11);
		listview1 = (ListView) view.findViewById(R.id.listview1);
		listview2 = (ListView) view.findViewById(R.id.listview2);
		listview3 = (ListView) view.findViewById(R.id.listview3);

		tv_type11 = (TextView) view.findViewById(R.id.tv_type11);
		tv_type31 = (TextView) view.findViewById(R.id.tv_type31);
		tv_type51 = (TextView) view.findViewById(R.id.tv_type51);
		tv_type71 = (TextView) view.findViewById(R.id.tv_type71);

		iv_11 = (ImageView) view.findViewById(R.id.iv_11);
		iv_21 = (ImageView) view.findViewById(R.id.iv_21);
		iv_31 = (ImageView) view.findViewById(R.id.iv_31);
		iv_41 = (ImageView) view.findViewById(R.id.iv_41);
		iv_51 = (ImageView) view.findViewById(R.id.iv_51);
		iv_61 = (ImageView) view.findViewById(R.id.iv_61);
		iv_71 = (ImageView) view.findViewById(R.id.iv_71);
		iv_81 = (ImageView) view.findViewById(R.id.iv_81);

		tv_type91 = (TextView) view.findViewById(R.id.tv_type91);
		tv_type111 = (TextView) view.findViewById(R.id.tv_type111);
		tv_type131 = (TextView) view.findViewById(R.id.tv_type131);
		tv_type151 = (TextView) view.findViewById(R.id.tv_type151);

		iv_91 = (ImageView) view.findViewById(R.id.iv_91);
		iv_101 = (ImageView) view.findViewById(R.id.iv_101);
		iv_111 = (ImageView) view.findViewById(R.id.iv_111);
		iv_121 = (ImageView) view.findViewById(R.id.iv_121);
		iv_131 = (ImageView) view.findViewById(R.id.iv_131);
		iv_141 = (ImageView) view.findViewById(R.id.iv_141);
		iv_151 = (ImageView) view.findViewById(R.id.iv_151);
		iv_161 = (ImageView) view.findViewById(R.id.iv_161);

		tv_type171 = (TextView) view.findViewById(R.id.tv_type171);
		tv_type191 = (TextView) view.findViewById(R.id.tv_type191);
		tv_type211 = (TextView) view.findViewById(R.id.tv_type211);
		tv_type231 = (TextView) view.findViewById(R.id.tv_type231);

		iv_171 = (ImageView) view.findViewById(R.id.iv_171);
		iv_181 = (ImageView) view.findViewById(R.id.iv_181);
		iv_191 = (ImageView) view.findViewById(R.id.iv_191);
		iv_201 = (ImageView) view.findViewById(R.id.iv_201);
		iv_211 = (ImageView) view.findViewById(R.id.iv_211);
		iv_221 = (ImageView) view.findViewById(R.id.iv_221);
		iv_231 = (ImageView) view.findViewById(R.id.iv_231);
		iv_241 = (ImageView) view.findViewById(R.id.iv_241);

		gallery = (MyPagerGalleryView) view.findViewById(R.id.gallery);
		// curIndex indexes mallAdList, which is empty until GetMallAd succeeds.
		gallery.setMyOnItemClickListener(new MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// An adtype of "0" opens SpecialtyDetail, using the ad's targetcontent as the id.
				// Any other adtype is treated as a link, and is opened only if targetcontent
				// contains "http". Otherwise the click does nothing.
				if (mallAdList.get(curIndex).getAdtype().equals("0")) {
					Intent intent = new Intent(getActivity(),
							SpecialtyDetail.class);
					intent.putExtra("id", mallAdList.get(curIndex)
							.getTargetcontent());
					startActivity(intent);
				} else if (mallAdList.get(curIndex).getTargetcontent()
						.contains("http")) {
					// An implicit ACTION_VIEW intent with the parsed URI lets the system pick an
					// app that can open the address.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(mallAdList.get(curIndex)
							.getTargetcontent()));
					startActivity(intent);

				}

			}
		});
		ll_overlayout = (LinearLayout) view
				.findViewById(R.id.ll_overlayout);

		scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
		scroll = (HorizontalScrollView) view.findViewById(R.id.scroll);
		search = (LinearLayout) view.findViewById(R.id.search);

		go1 = (LinearLayout) view.findViewById(R.id.go1);
		go2 = (LinearLayout) view.findViewById(R.id.go2);
		go3 = (LinearLayout) view.findViewById(R.id.go3);
		go4 = (LinearLayout) view.findViewById(R.id.go4);
		go5 = (LinearLayout) view.findViewById(R.id.go5);
		go6 = (LinearLayout) view.findViewById(R.id.go6);
		go7 = (LinearLayout) view.findViewById(R.id.go7);
		go8 = (LinearLayout) view.findViewById(R.id.go8);
		go9 = (LinearLayout) view.findViewById(R.id.go9);
		go10 = (LinearLayout) view.findViewById(R.id.go10);
		go11 = (LinearLayout) view.findViewById(R.id.go11);
		go12 = (LinearLayout) view.findViewById(R.id.go12);
		go13 = (LinearLayout) view.findViewById(R.id.go13);
		go14 = (LinearLayout) view.findViewById(R.id.go14);
		go15 = (LinearLayout) view.findViewById(R.id.go15);
		go16 = (LinearLayout) view.findViewById(R.id.go16);
		go17 = (LinearLayout) view.findViewById(R.id.go17);
		go18 = (LinearLayout) view.findViewById(R.id.go18);
		go19 = (LinearLayout) view.findViewById(R.id.go19);
		go20 = (LinearLayout) view.findViewById(R.id.go20);
		go21 = (LinearLayout) view.findViewById(R.id.go21);
		go22 = (LinearLayout) view.findViewById(R.id.go22);
		go23 = (LinearLayout) view.findViewById(R.id.go23);
		go24 = (LinearLayout) view.findViewById(R.id.go24);
		// All 24 cells share this fragment as their listener. onClick tells them apart by view id.
		go1.setOnClickListener(this);
		go2.setOnClickListener(this);
		go3.setOnClickListener(this);
		go4.setOnClickListener(this);
		go5.setOnClickListener(this);
		go6.setOnClickListener(this);
		go7.setOnClickListener(this);
		go8.setOnClickListener(this);
		go9.setOnClickListener(this);
		go10.setOnClickListener(this);
		go11.setOnClickListener(this);
		go12.setOnClickListener(this);
		go13.setOnClickListener(this);
		go14.setOnClickListener(this);
		go15.setOnClickListener(this);
		go16.setOnClickListener(this);
		go17.setOnClickListener(this);
		go18.setOnClickListener(this);
		go19.setOnClickListener(this);
		go20.setOnClickListener(this);
		go21.setOnClickListener(this);
		go22.setOnClickListener(this);
		go23.setOnClickListener(this);
		go24.setOnClickListener(this);
	}

	/**
	 * Maps a cell id to a list and an index: within each group of eight, cell n uses entry
	 * (n-1)/2. For example, go6 uses (6-1)/2 = 2, so list1.get(2). Each get needs the list to hold
	 * that index; on a shorter list it throws IndexOutOfBoundsException, which is not caught here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first cell of the pair for list1 entry 0. Its partner go2 below opens the same type.
		case R.id.go1: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(0).getId());
			intent.putExtra("title", list1.get(0).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go2: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(0).getId());
			intent.putExtra("title", list1.get(0).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go3: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(1).getId());
			intent.putExtra("title", list1.get(1).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go4: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(1).getId());
			intent.putExtra("title", list1.get(1).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go5: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(2).getId());
			intent.putExtra("title", list1.get(2).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go6: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(2).getId());
			intent.putExtra("title", list1.get(2).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go7: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(3).getId());
			intent.putExtra("title", list1.get(3).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go8: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list1.get(3).getId());
			intent.putExtra("title", list1.get(3).getTypename());
			startActivity(intent);
			break;
		}
		// go9 to go16 read from list2, filled by the positiontype 1 request, in the same
		// two-cells-per-entry pattern.
		case R.id.go9: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(0).getId());
			intent.putExtra("title", list2.get(0).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go10: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(0).getId());
			intent.putExtra("title", list2.get(0).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go11: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(1).getId());
			intent.putExtra("title", list2.get(1).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go12: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(1).getId());
			intent.putExtra("title", list2.get(1).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go13: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(2).getId());
			intent.putExtra("title", list2.get(2).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go14: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(2).getId());
			intent.putExtra("title", list2.get(2).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go15: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(3).getId());
			intent.putExtra("title", list2.get(3).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go16: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list2.get(3).getId());
			intent.putExtra("title", list2.get(3).getTypename());
			startActivity(intent);
			break;
		}
		// go17 to go24 read from list3, filled by the positiontype 2 request, the last step of the
		// GetMallType chain.
		case R.id.go17: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(0).getId());
			intent.putExtra("title", list3.get(0).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go18: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(0).getId());
			intent.putExtra("title", list3.get(0).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go19: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(1).getId());
			intent.putExtra("title", list3.get(1).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go20: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(1).getId());
			intent.putExtra("title", list3.get(1).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go21: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(2).getId());
			intent.putExtra("title", list3.get(2).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go22: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(2).getId());
			intent.putExtra("title", list3.get(2).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go23: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(3).getId());
			intent.putExtra("title", list3.get(3).getTypename());
			startActivity(intent);
			break;
		}
		case R.id.go24: {
			Intent intent = new Intent(getActivity(), GoodsList.class);
			intent.putExtra("producttype", list3.get(3).getId());
			intent.putExtra("title", list3.get(3).getTypename());
			startActivity(intent);
			break;
		}

		}
	}

}
