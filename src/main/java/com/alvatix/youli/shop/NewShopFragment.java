/*
 * Shows the shop home screen: a banner gallery plus one section per category group, with a search
 * entry and a cart entry. onCreateView binds the views and starts two independent POST requests,
 * GetMallAd for the banners and GetMallType for the category sections. Each request decrypts its
 * reply, parses its result array with Gson into a shared list, and then renders it. Clicks on the
 * views read those lists later. The showLoading and dismissLoading calls share one counter, so one
 * progress dialog stays up until both requests have finished, whether they succeeded or failed.
 */
package com.alvatix.youli.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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
import com.alvatix.youli.shop.bean.MallSpecialProductBean;
import com.alvatix.youli.shop.bean.NewMallTypeBean;
import com.alvatix.youli.shop.bean.ShopHomeBean;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MyPagerGalleryView;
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

public class NewShopFragment extends Fragment {
    MyPagerGalleryView gallery;
    LinearLayout search;
    List<String> list = new ArrayList<>();
    /**
     * Banner records, replaced as a whole by a successful GetMallAd; index i matches gallery
     * position i, which the click listener in findByID relies on.
     */
    List<MallAd> mallAdList = new ArrayList<>();
    LinearLayout ll_overlayout, scroll_ll, ll;
    LinearLayout lay_item;
    ImageView iv_xsqg;
    /**
     * Category sections, replaced as a whole by a successful GetMallType and then turned into
     * views by addItems; the section click listeners look entries up here by index.
     */
    List<ShopHomeBean> dateList = new ArrayList<>();
    List<MallSpecialProductBean> specialList = new ArrayList<>();
    TextView tvHour, tvMinute, tvSecond, no_price, tv_qgjg;
    LinearLayout llXsqg;
    HorizontalScrollView scroll;

    public CircularProgressDialog loadingDialog;
    /**
     * Number of requests still in flight; showLoading raises it and dismissLoading lowers it, and
     * the dialog is hidden only when the last one completes.
     */
    int totalDialog = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_new_shop, null);
        tvHour = (TextView) view.findViewById(R.id.tv_hour);
        tvMinute = (TextView) view.findViewById(R.id.tv_minute);
        tvSecond = (TextView) view.findViewById(R.id.tv_second);
        llXsqg = (LinearLayout) view.findViewById(R.id.ll_xsqg);

        // Must run before the search listener below and before either request, because it assigns
        // search, gallery, lay_item and ll_overlayout, which the listener and the response
        // callbacks use.
        findByID(view);
        // Created before the requests start; showLoading does nothing while this is null, so the
        // counter would stay at zero and no dialog would show.
        loadingDialog = new CircularProgressDialog(getActivity());
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        view.findViewById(R.id.lay_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // A stored userid of "-1", which is also the default when none is stored, is
                // treated as signed out and sends the user to LoginActivity instead of the cart.
                if (MySharedPreference.get("userid", "-1", getActivity()).equals("-1")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ShoppingCart.class);
                    startActivity(intent);
                }
            }
        });
        // Both requests are in flight at once and may complete in either order; each renders only
        // its own part of the screen.
        GetMallAd();
        GetMallType();
        return view;
    }

    /**
     * Builds one inflated section per dateList entry and appends it to lay_item: a title image, a
     * clickable banner, and a ListView of category pairs.
     */
    void addItems() {
        // Clears earlier sections so a repeated successful GetMallType replaces the content rather
        // than appending a second copy.
        lay_item.removeAllViews();
        for (int i = 0; i < dateList.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_new_shop_home, null);
            ListView listview1 = (ListView) view.findViewById(R.id.listview1);
            // The adapter shows two categories per row, so a group with 5 categories gives 3 rows.
            MyAdapter adapter = new MyAdapter(getActivity(), dateList.get(i).getSubList());
            listview1.setAdapter(adapter);
            Tools.setListViewHeightBasedOnChildren(listview1);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
            Tools.ImageLoaderShow(getActivity(), dateList.get(i).getTitleUrl(), iv1);
            final ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
            // The loop variable i changes on each pass and cannot be captured by the anonymous
            // listener, so the section index travels in the view tag and is parsed back on click.
            iv2.setTag(i);
            Tools.ImageLoaderShow(getActivity(), dateList.get(i).getBannerUrl(), iv2);
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickIndex = Integer.valueOf(iv2.getTag().toString());
                    // Link type "0" opens SpecialtyDetail with the link content as the "id" extra;
                    // type "1" opens the link content in an ACTION_VIEW activity. Any other type
                    // makes the click do nothing.
                    if (dateList.get(clickIndex).getLinkType().equals("0")) {
                        Intent intent = new Intent(getActivity(), SpecialtyDetail.class);
                        intent.putExtra("id", dateList.get(clickIndex).getLinkContent());
                        startActivity(intent);
                    } else if (dateList.get(clickIndex).getLinkType().equals("1")) {
                        // Type "1" content is opened only when it contains "http"; otherwise the
                        // click is ignored.
                        if (dateList.get(clickIndex).getLinkContent().contains("http")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(dateList.get(clickIndex).getLinkContent());
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }
                }
            });
            lay_item.addView(view);
        }

    }

    /**
     * 获取商城banner页接口
     */
    private void GetMallAd() {
        // Raises the in-flight count; both callbacks below lower it again, so every path through
        // this request pairs one show with one dismiss.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The request body is an empty map encrypted by AESUtil.Ase and sent as the "content"
        // field, next to the app version and the terminalType value.
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(getActivity()));
        params.add("terminalType", "2");
        System.out.println("---GetMallAd----http://203.0.113.1:8401/ApiV2/Interface/GetMallAd?" + params);

        client.post(AppConfig.URL + "GetMallAd", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The reply is encrypted; it is decrypted to JSON text before the
                            // status is read. Any decryption or parse error goes to the catch
                            // below, and the dialog is still dismissed.
                            String result = AESUtil.decrypt(responseBody);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            // Status 0 means "result" holds a JSON array of banners; for any other
                            // status, "result" is treated as a message and shown as a toast.
                            int status = json.getInt("status");
                            switch (status) {
                                case 0:
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<MallAd>>() {
                                    }.getType();
                                    mallAdList = gson.fromJson(json.getString("result"), type);
                                    // The image URLs are collected in server order, so the
                                    // gallery's position numbering matches the indexes in
                                    // mallAdList.
                                    String[] pictures = new String[mallAdList.size()];
                                    for (int i = 0; i < mallAdList.size(); i++) {
                                        pictures[i] = mallAdList.get(i).getImgurl();
                                    }
                                    gallery.start(getActivity(), pictures, null, 3000, ll_overlayout, R.drawable.dot_focused, R.drawable.dot_normal);
                                    break;

                                default:
                                    // A non-zero status leaves mallAdList and the gallery
                                    // unchanged.
                                    Tools.showToast(json.getString("result"), getActivity());
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the counter drops even when parsing
                        // throws.
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network or HTTP failures show a fixed toast message and leave the banner
                        // list untouched.
                        Tools.showToast("服务器繁忙", getActivity());
                        dismissLoading();
                    }
                });
    }


    /**
     * 获取商城分类
     */
    private void GetMallType() {
        // Same request shape and reply handling as GetMallAd, but aimed at the GetMallType
        // endpoint and parsed into ShopHomeBean sections.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(getActivity()));
        params.add("terminalType", "2");
        System.out.println("---GetMallType----http://203.0.113.1:8401/ApiV2/Interface/GetMallType?" + params);

        client.post(AppConfig.URL + "GetMallType", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = AESUtil.decrypt(responseBody);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            int status = json.getInt("status");
                            switch (status) {
                                case 0:
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<ShopHomeBean>>() {
                                    }.getType();
                                    // The new list must be assigned before addItems runs, because
                                    // addItems and its click listeners read dateList.
                                    dateList = gson.fromJson(json.getString("result"), type);
                                    addItems();
                                    break;

                                default:
                                    Tools.showToast(json.getString("result"), getActivity());
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Tools.showToast("服务器繁忙", getActivity());
                        dismissLoading();
                    }
                });
    }


    /**
     * Counts every call but shows the dialog only if it is not already visible; for example, the
     * two requests started in onCreateView bring totalDialog to 2 with a single dialog on screen.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            totalDialog++;
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                loadingDialog.setColor("#C30D23");

            }
        }
    }

    /**
     * Hides the dialog only when the caller is the last request in flight. With totalDialog at 2,
     * the first completion finds 2, keeps the dialog up and drops the count to 1; the second finds
     * 1, dismisses the dialog and drops the count to 0.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            if (totalDialog <= 1) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            totalDialog--;
        }
    }

    /**
     * Binds the views that other methods use later and installs the banner click handling, which
     * reads mallAdList at click time rather than capturing it.
     */
    private void findByID(View view) {
        ll_overlayout = (LinearLayout) view.findViewById(R.id.ll_overlayout);
        lay_item = (LinearLayout) view.findViewById(R.id.lay_item);
        gallery = (MyPagerGalleryView) view.findViewById(R.id.gallery);
        gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
                // Ad type "0" opens SpecialtyDetail with the target content as the id. Any other
                // type opens the target content in an ACTION_VIEW activity, but only if it
                // contains "http".
                if (mallAdList.get(curIndex).getAdtype().equals("0")) {
                    Intent intent = new Intent(getActivity(), SpecialtyDetail.class);
                    intent.putExtra("id", mallAdList.get(curIndex).getTargetcontent());
                    startActivity(intent);
                } else if (mallAdList.get(curIndex).getTargetcontent().contains("http")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mallAdList.get(curIndex).getTargetcontent());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
        scroll = (HorizontalScrollView) view.findViewById(R.id.scroll);
        search = (LinearLayout) view.findViewById(R.id.search);

    }

    /**
     * Lays out a category list two per row: row p holds items 2p and 2p+1. Each item fills a name,
     * two icons, and two click targets that open GoodsList for that category.
     */
    class MyAdapter extends BaseAdapter {

        Activity activity;
        List<NewMallTypeBean> list;

        public MyAdapter(Activity activity, List<NewMallTypeBean> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Rounds the number of rows up, so an odd count still gets its last item: 4 items give
            // 2 rows, 5 items give 3.
            if (list.size() % 2 == 0) {
                return list.size() / 2;
            }
            return list.size() / 2 + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // For row 2, index is 4 and index1 is 5; with 5 items, index1 is out of range and the
            // right half is hidden below.
            final int index = position * 2;
            final int index1 = position * 2 + 1;
            HolderView holder;
            // Inflates a row and caches its child views in a HolderView only when there is no
            // recycled view; recycled rows reuse the cached lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_new_shop, null);
                holder = new HolderView();
                holder.lay11 = (LinearLayout) convertView.findViewById(R.id.lay11);
                holder.lay22 = (LinearLayout) convertView.findViewById(R.id.lay22);
                holder.go1 = (LinearLayout) convertView.findViewById(R.id.go1);
                holder.go2 = (LinearLayout) convertView.findViewById(R.id.go2);
                holder.go3 = (LinearLayout) convertView.findViewById(R.id.go3);
                holder.go4 = (LinearLayout) convertView.findViewById(R.id.go4);

                holder.tv_type31 = (TextView) convertView.findViewById(R.id.tv_type31);
                holder.tv_type11 = (TextView) convertView.findViewById(R.id.tv_type11);
                holder.iv_11 = (ImageView) convertView.findViewById(R.id.iv_11);
                holder.iv_21 = (ImageView) convertView.findViewById(R.id.iv_21);
                holder.iv_31 = (ImageView) convertView.findViewById(R.id.iv_31);
                holder.iv_41 = (ImageView) convertView.findViewById(R.id.iv_41);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            holder.tv_type11.setText(list.get(index).getTypeName());
            Tools.ImageLoaderShow(getActivity(), list.get(index).getTypeIcon(), holder.iv_11);
            Tools.ImageLoaderShow(getActivity(), list.get(index).getTypeIcon2(), holder.iv_21);
            // Both icons of the left item lead to the same GoodsList screen, passing the category
            // id as "producttype" and its name as "title". The listener is set again on every bind
            // because recycled rows change which item they show.
            holder.iv_11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodsList.class);
                    intent.putExtra("producttype", list.get(index).getTypeId());
                    intent.putExtra("title", list.get(index).getTypeName());
                    startActivity(intent);
                }
            });
            holder.iv_21.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodsList.class);
                    intent.putExtra("producttype", list.get(index).getTypeId());
                    intent.putExtra("title", list.get(index).getTypeName());
                    startActivity(intent);
                }
            });
            // The right half is filled only when a second item exists for this row.
            if (index1 < list.size()) {
                holder.lay22.setVisibility(View.VISIBLE);
                holder.tv_type31.setText(list.get(index1).getTypeName());
                Tools.ImageLoaderShow(getActivity(), list.get(index1).getTypeIcon(), holder.iv_31);
                Tools.ImageLoaderShow(getActivity(), list.get(index1).getTypeIcon2(), holder.iv_41);

                holder.iv_31.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GoodsList.class);
                        intent.putExtra("producttype", list.get(index1).getTypeId());
                        intent.putExtra("title", list.get(index1).getTypeName());
                        startActivity(intent);
                    }
                });
                holder.iv_41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GoodsList.class);
                        intent.putExtra("producttype", list.get(index1).getTypeId());
                        intent.putExtra("title", list.get(index1).getTypeName());
                        startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE keeps the empty right half's layout space. Because a recycled row may
                // have shown a right item before, the visibility must be set on both branches.
                holder.lay22.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the child views found at inflation so later binds of a recycled row can skip
         * findViewById.
         */
        class HolderView {
            LinearLayout lay11, lay22, go1, go2, go3, go4;
            TextView tv_type11, tv_type31;
            ImageView iv_11, iv_21, iv_31, iv_41;
        }
    }
}
