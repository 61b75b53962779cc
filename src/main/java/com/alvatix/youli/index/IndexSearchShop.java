/*
 * A shop search screen: the user types a shop name, narrows results with three drop-down menus
 * (distance, shop type, sort order), and pages through the results with pull-to-refresh. HY_init
 * wires the filter tabs, the search box and the refresh layout, binds MyAdapter to shopList, and
 * starts two requests. One fetches the shop types and the other fetches the first page of shops.
 * Each menu pick or search writes a shared field (distance, shoptypeid, ordertype or the search
 * text), resets page to 1, clears shopList and calls GetShopList. That method appends the server's
 * rows and re-enables load-more only while more pages exist. The location listener stores
 * coordinates and calls GetLocation, which saves the province and city ids and reloads the list.
 */
package com.alvatix.youli.index;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.nearby.bean.ShopListBean;
import com.alvatix.youli.nearby.bean.ShopTypeBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the three filter tabs and its own pull listener for
 * the refresh layout. Fields and the flags below are shared by every menu and request callback.
 */
public class IndexSearchShop extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener, View.OnClickListener {
    @ViewInject(R.id.ed_content)
    EditText ed_content;
    @ViewInject(R.id.iv_cancel)
    ImageView iv_cancel;
    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    /**
     * Not injected: HY_init fills this from the refresh layout's pullable view, so it is null
     * before HY_init runs.
     */
    ListView listview;
    @ViewInject(R.id.lay_1)
    LinearLayout lay_1;
    @ViewInject(R.id.lay_2)
    LinearLayout lay_2;
    @ViewInject(R.id.lay_3)
    LinearLayout lay_3;
    @ViewInject(R.id.tv_1)
    TextView tv_1;
    @ViewInject(R.id.iv_1)
    ImageView iv_1;
    @ViewInject(R.id.tv_2)
    TextView tv_2;
    @ViewInject(R.id.iv_2)
    ImageView iv_2;
    @ViewInject(R.id.tv_3)
    TextView tv_3;
    @ViewInject(R.id.iv_3)
    ImageView iv_3;

    /**
     * Stores this instance and the layout id in inherited fields before any lifecycle callback
     * runs.
     */
    public IndexSearchShop() {
        activity = this;
        HY_R_layout_id = R.layout.index_search_shop;
    }

    @Override
    public void HY_initWidgetAction() {
    }

    @Override
    public void HY_initLayoutParams() {
    }

    @Override
    protected void HY_init() {
        // All three tabs go to onClick(View), which tells them apart by view id.
        lay_1.setOnClickListener(this);
        lay_2.setOnClickListener(this);
        lay_3.setOnClickListener(this);

        //监听搜索框
        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel icon shows only while the box holds text. Clearing the box through
                // iv_cancel fires this watcher again and hides the icon.
                if (s.toString().equals(""))
                    iv_cancel.setVisibility(View.GONE);
                else
                    iv_cancel.setVisibility(View.VISIBLE);
            }
        });

        // Load-more starts off. GetShopList turns it on only when a reply's hasNext is not "0".
        refreahview.setPullDownEnable(true);
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        listview = (ListView) refreahview.getPullableView();
        listview.setDividerHeight(0);
        // The adapter keeps a reference to shopList, so later clear/addAll calls plus
        // notifyDataSetChanged update the list without building a new adapter.
        adapter = new MyAdapter(activity, shopList);
        listview.setAdapter(adapter);

        // Both requests run concurrently and can finish in either order. imageList, which backs
        // the shop-type menu, is filled only when the type reply arrives.
        GetShopType();
        GetShopList();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick(R.id.iv_cancel)
    void iv_cancel(View view) {
        ed_content.setText("");
    }

    @OnClick(R.id.tv_search)
    void tv_search(View view) {
        // An empty box shows a prompt and sends nothing. Otherwise the search restarts from page 1
        // with the current filters.
        if (ed_content.getText().toString().equals("")) {
            showToast("请输入商家名称", activity);
        } else {
            // The list is cleared and redrawn before the request so old rows vanish at once,
            // because onSuccess only appends.
            page = 1;
            shopList.clear();
            adapter.notifyDataSetChanged();
            GetShopList();
        }
    }

    /**
     * Tracks which menu is open: 0 none, 1 distance, 2 shop type, 3 sort order. Every menu pick or
     * backdrop tap sets it back to 0.
     */
    int type = 0;
    /**
     * One-based page number sent to the server. It is raised by onLoadMore and lowered again when
     * a load fails.
     */
    int page = 1;
    /**
     * Distance labels for the first menu, rebuilt on every initPopwOne call.
     */
    ArrayList<String> dateList = new ArrayList<>();
    /**
     * Shop types from GetShopType. Row positions in the second menu index straight into this list.
     */
    ArrayList<ShopTypeBean> imageList = new ArrayList<>();
    ArrayList<String> dateListThree = new ArrayList<>();
    /**
     * All loaded pages appended in order. It is the same list instance MyAdapter reads.
     */
    ArrayList<ShopListBean> shopList = new ArrayList<>();
    /**
     * Selected row per menu, kept across menu rebuilds so the checkmark reappears on reopening.
     */
    int typeOne = 0;
    int typeTwo = 0;
    int typeThree = 0;
    /**
     * Sent as-is in every GetShopList request. It is set from the chosen ShopTypeBean in the
     * second menu.
     */
    String shoptypeid = "";
    /**
     * "0" matches row 0 of the sort menu and "0" distance matches row 0 of the distance menu, so
     * the defaults agree with typeThree and typeOne.
     */
    String ordertype = "0";
    String distance = "0";
    /**
     * provinceid and cityid are written by GetLocation, and latitude and longitude by mListener.
     * GetShopList takes these four values from the launching Intent's extras instead.
     */
    String provinceid = "";
    String cityid = "";
    String latitude = "";
    String longitude = "";
    MyAdapter adapter;
    TypeAdapter typeAdapter;
    TypeAdapterTwo typeAdapterTwo;
    TypeAdapterThree typeAdapterThree;
    /**
     * A fresh window is built each time a menu opens. These fields hold the latest one so it can
     * be dismissed.
     */
    PopupWindow popW;
    PopupWindow popWTwo;
    PopupWindow popWThree;

    @Override

    public void onClick(View v) {
        //不选中时颜色
        tv_1.setTextColor(getResources().getColor(R.color.gray_3));
        tv_2.setTextColor(getResources().getColor(R.color.gray_3));
        tv_3.setTextColor(getResources().getColor(R.color.gray_3));
        iv_1.setImageResource(R.drawable.btn_screen_normal);
        iv_2.setImageResource(R.drawable.btn_screen_normal);
        iv_3.setImageResource(R.drawable.btn_screen_normal);
        setDown(tv_1, iv_1);
        setDown(tv_2, iv_2);
        setDown(tv_3, iv_3);
        if (popW != null) popW.dismiss();
        if (popWTwo != null) popWTwo.dismiss();
        if (popWThree != null) popWThree.dismiss();
        switch (v.getId()) {
            case R.id.lay_1:
                if (type == 1) {
                    setDown(tv_1, iv_1);
                    type = 0;
                    //隐藏弹出菜单
                    if (popW != null) popW.dismiss();
                } else {
                    // popW is null on the first open. initPopwOne assigns it before
                    // showAsDropDown, so the show call always has a window.
                    if (popW != null) popW.dismiss();
                    type = 1;
                    setUp(tv_1, iv_1);
                    //初始化弹出视图
                    initPopwOne();
                    //显示弹出视图
                    popW.showAsDropDown(lay_1, 0, 0);
                }
                break;
            case R.id.lay_2:
                if (type == 2) {
                    type = 0;
                    setDown(tv_2, iv_2);
                    //隐藏弹出菜单
                    if (popWTwo != null) popWTwo.dismiss();
                } else {
                    // type is set before the window is built, so a later tap on the same tab takes
                    // the close branch above.
                    type = 2;
                    setUp(tv_2, iv_2);
                    if (popWTwo != null) popWTwo.dismiss();
                    //初始化弹出视图
                    initPopwTwo();
                    //显示弹出视图
                    popWTwo.showAsDropDown(lay_2, 0, 0);
                }
                break;
            case R.id.lay_3:
                if (type == 3) {
                    type = 0;
                    setDown(tv_3, iv_3);
                    //隐藏弹出菜单
                    if (popWThree != null) popWThree.dismiss();
                } else {
                    if (popWThree != null) popWThree.dismiss();
                    type = 3;
                    setUp(tv_3, iv_3);
                    //初始化弹出视图
                    initPopwThree();
                    //显示弹出视图
                    popWThree.showAsDropDown(lay_3, 0, 0);
                }
                break;
        }
    }

    /**
     * @Title: GetLocation
     * @Description: 获取经纬度对应的城市ID
     */
    private void GetLocation() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Every request packs its fields into a map. AESUtil.Ase turns the map into the single
        // "content" parameter, sent beside plain versioncode and terminalType "2".
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("latitude", latitude + "");
        map.put("longitude", longitude + "");
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetLocation----http://203.0.113.10:8401/ApiV2/Interface/GetLocation?" + params);

        client.post(AppConfig.URL + "GetLocation", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    // The body is decrypted before JSON parsing. A decrypt or parse error, or a
                    // missing key, ends in the catch, which only hides the spinner.
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    // The spinner is hidden before the status switch, so both status branches
                    // leave it closed.
                    dismissLoading();
                    switch (status) {
                        case 0:
                            // On status 0 the ids are stored, the shown shops are cleared and the
                            // list is requested again.
                            provinceid = json.getJSONObject("result").getString("provinceid");
                            cityid = json.getJSONObject("result").getString("cityid");
                            shopList.clear();
                            adapter.notifyDataSetChanged();
                            GetShopList();
                            break;
                        default:
                            // For any other status the server's "result" text is shown as the
                            // message.
                            Tools.showToast(json.getString("result"), getApplicationContext());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Tools.showToast("服务器繁忙", getApplicationContext());
                dismissLoading();
            }
        });
    }

    /**
     * Results come back one page at a time and are appended to shopList. Callers that start over
     * must clear shopList and set page to 1 before calling.
     */
    private void GetShopList() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("isrecommend", "0");
        // Concatenating with "" sends the text "null" when an extra is absent, since Java turns a
        // null String into "null".
        map.put("provinceid", getIntent().getStringExtra("provinceid") + "");
        map.put("cityid", getIntent().getStringExtra("cityid") + "");
        map.put("regionid", "");
        map.put("shoptypeid", shoptypeid);
        map.put("ordertype", ordertype);
        map.put("distance", distance);
        // The box is read when each request is built, so a load-more after editing the box uses
        // the new text.
        map.put("searchkey", ed_content.getText().toString());
        map.put("latitude", getIntent().getStringExtra("latitude") + "");
        map.put("longitude", getIntent().getStringExtra("longitude") + "");
        map.put("page", page + "");
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetShopList----http://203.0.113.10:8401/ApiV2/Interface/GetShopList?" + params);

        client.post(AppConfig.URL + "GetShopList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // Any hasNext other than "0" keeps pull-up enabled for the next page.
                            if (json.getString("hasNext").equals("0")) {
                                refreahview.setPullUpEnable(false);
                            } else {
                                refreahview.setPullUpEnable(true);
                            }
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ShopListBean>>() {
                            }.getType();
                            // The result array is deserialized into ShopListBean objects and
                            // appended. Earlier pages stay in place.
                            ArrayList<ShopListBean> list = gson.fromJson(json.getString("result"), type);
                            shopList.addAll(list);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            Tools.showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed page rolls page back so the next load-more asks for the same page.
                    // Example: page 3 fails, page drops to 2, and the next onLoadMore requests 3
                    // again. Page 1 never drops below 1.
                    if (page > 1) page--;
                }
                // Both finish calls run whichever gesture started the request, and both pass
                // SUCCEED whatever the outcome.
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Tools.showToast("服务器繁忙", activity);
                // Same rollback and cleanup as the catch branch above, for transport-level
                // failures.
                if (page > 1) page--;
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }

    private void GetShopType() {
        // The request carries only requesttime inside the encrypted content.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetShopType----http://203.0.113.10:8401/ApiV2/Interface/GetShopType?" + params);

        client.post(AppConfig.URL + "GetShopType?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // Clearing first stops repeated replies from duplicating types. Rows
                            // already shown in an open type menu are not redrawn here.
                            imageList.clear();
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ShopTypeBean>>() {
                            }.getType();
                            ArrayList<ShopTypeBean> list = gson.fromJson(json.getString("result"), type);
                            imageList.addAll(list);
                            break;
                        default:
                            Tools.showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Tools.showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down restarts from page 1 with the current filters and search text.
        page = 1;
        shopList.clear();
        adapter.notifyDataSetChanged();
        GetShopList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is advanced before the request. GetShopList lowers it again if that page fails.
        page++;
        GetShopList();
    }

    //初始化第一个弹出视图
    void initPopwOne() {
        // A new view and window are built on every open, so the old window object is dropped after
        // popW is reassigned.
        View view_one = LayoutInflater.from(activity).inflate(R.layout.popw_search_shop, null);
        // Tapping the view with id lay closes the menu and resets all tabs without changing any
        // filter.
        view_one.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置标识为默认值
                type = 0;
                //设置按钮文字颜色为默认颜色
                setDown(tv_1, iv_1);
                setDown(tv_2, iv_2);
                setDown(tv_3, iv_3);
                //销毁弹出菜单
                popW.dismiss();
            }
        });

        ListView listview = (ListView) view_one.findViewById(R.id.listview);
        // Cleared first because this list survives between calls. Without it, every open would
        // append four more rows.
        dateList.clear();
        dateList.add("全城");
        dateList.add("1000米");
        dateList.add("3000米");
        dateList.add("5000米");
        typeAdapter = new TypeAdapter(activity, dateList);
        listview.setAdapter(typeAdapter);
        // Restores the earlier pick. It must follow setAdapter so the highlight applies to this
        // adapter.
        typeAdapter.setIndex(typeOne);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setIndex(position);
                typeOne = position;
                //设置标识为默认值
                type = 0;
                //设置按钮文字颜色为默认颜色
                setDown(tv_1, iv_1);
                setDown(tv_2, iv_2);
                setDown(tv_3, iv_3);
                //销毁弹出菜单
                popW.dismiss();
                // Row position maps to a distance in metres, e.g. position 2 sets "3000". Row 0
                // sends "0", matching the default.
                switch (position) {
                    case 0:
                        distance = "0";
                        break;
                    case 1:
                        distance = "1000";
                        break;
                    case 2:
                        distance = "3000";
                        break;
                    case 3:
                        distance = "5000";
                        break;
                }
                // Any distance pick restarts the list from page 1.
                page = 1;
                shopList.clear();
                adapter.notifyDataSetChanged();
                GetShopList();
            }
        });

        // The window is sized to the full screen reported by Tools, so it covers the page below
        // the tab.
        popW = new PopupWindow(view_one, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
        //设置popW弹出窗体不可聚焦
        popW.setFocusable(false);
    }

    //初始化第二个弹出视图
    void initPopwTwo() {
        // Rows come from imageList, so this menu shows only types already loaded by GetShopType.
        View view_one = LayoutInflater.from(activity).inflate(R.layout.popw_search_shop, null);
        view_one.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置标识为默认值
                type = 0;
                //设置按钮文字颜色为默认颜色
                setDown(tv_1, iv_1);
                setDown(tv_2, iv_2);
                setDown(tv_3, iv_3);
                //销毁弹出菜单
                popWTwo.dismiss();
            }
        });

        ListView listview = (ListView) view_one.findViewById(R.id.listview);
        typeAdapterTwo = new TypeAdapterTwo(activity, imageList);
        listview.setAdapter(typeAdapterTwo);
        typeAdapterTwo.setIndex(typeTwo);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置标识为默认值
                type = 0;
                //设置按钮文字颜色为默认颜色
                setDown(tv_1, iv_1);
                setDown(tv_2, iv_2);
                setDown(tv_3, iv_3);
                //销毁弹出菜单
                popWTwo.dismiss();

                typeTwo = position;
                typeAdapterTwo.setIndex(typeTwo);
                // The id comes from the bean at the tapped position, which is also the row index
                // in imageList.
                shoptypeid = imageList.get(position).getShoptypeid();
                page = 1;
                shopList.clear();
                adapter.notifyDataSetChanged();
                GetShopList();
            }
        });

        popWTwo = new PopupWindow(view_one, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
        //设置popW弹出窗体不可聚焦
        popWTwo.setFocusable(false);
    }

    //初始化第三个弹出视图
    void initPopwThree() {
        // Same build as the distance menu, with four fixed sort labels.
        View view_one = LayoutInflater.from(activity).inflate(R.layout.popw_search_shop, null);
        view_one.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置标识为默认值
                type = 0;
                //设置按钮文字颜色为默认颜色
                setDown(tv_1, iv_1);
                setDown(tv_2, iv_2);
                setDown(tv_3, iv_3);
                //销毁弹出菜单
                popWThree.dismiss();
            }
        });

        ListView listview = (ListView) view_one.findViewById(R.id.listview);
        dateListThree.clear();
        dateListThree.add("智能排序");
        dateListThree.add("人均最低");
        dateListThree.add("好评优先");
        dateListThree.add("离我最近");
        typeAdapterThree = new TypeAdapterThree(activity, dateListThree);
        listview.setAdapter(typeAdapterThree);
        typeAdapterThree.setIndex(typeThree);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is kept both as typeThree, for the checkmark, and as ordertype
                // below, so the two stay in step.
                typeThree = position;
                typeAdapterThree.setIndex(position);
                //设置标识为默认值
                type = 0;
                //设置按钮文字颜色为默认颜色
                setDown(tv_1, iv_1);
                setDown(tv_2, iv_2);
                setDown(tv_3, iv_3);
                //销毁弹出菜单
                popWThree.dismiss();

                ordertype = position + "";//0智能排序 1人均最低 2好评优先 3离我最近
                page = 1;
                shopList.clear();
                adapter.notifyDataSetChanged();
                GetShopList();
            }
        });

        popWThree = new PopupWindow(view_one, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
        //设置popW弹出窗体不可聚焦
        popWThree.setFocusable(false);
    }

    /**
     * List adapter for the distance menu. It highlights one row and leaves getItem and getItemId
     * unused (null and 0).
     */
    class TypeAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<String> dateList;

        public TypeAdapter(Activity activity, ArrayList<String> dateList) {
            this.activity = activity;
            this.dateList = dateList;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * -1 matches no position, so no row is highlighted until setIndex is called.
         */
        int index = -1;

        /**
         * Redraws at once so the checkmark and colour move to the new row.
         */
        public void setIndex(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        public int getIndex() {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // A recycled row reuses its HoldView from the tag instead of looking up its children
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_popw_search_shop, null);
                holdView = new HoldView();
                holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
                holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holdView.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            // Both branches set visibility and colour, so a recycled row never keeps another row's
            // highlight.
            if (position == index) {
                holdView.iv1.setVisibility(View.VISIBLE);
                holdView.tv.setTextColor(activity.getResources().getColor(R.color.top_color));
            } else {
                holdView.iv1.setVisibility(View.GONE);
                holdView.tv.setTextColor(activity.getResources().getColor(R.color.gray_3));
            }

            //显示标题
            holdView.tv.setText(dateList.get(position));
            return convertView;
        }

        class HoldView {
            ImageView iv, iv1;
            TextView tv;
        }
    }

    /**
     * Adapter for the sort menu. It works like TypeAdapter and sets the label before the
     * highlight.
     */
    class TypeAdapterThree extends BaseAdapter {
        Activity activity;
        ArrayList<String> dateList;

        public TypeAdapterThree(Activity activity, ArrayList<String> dateList) {
            this.activity = activity;
            this.dateList = dateList;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        int index = -1;

        public void setIndex(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        public int getIndex() {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_popw_search_shop, null);
                holdView = new HoldView();
                holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
                holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holdView.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            holdView.tv.setText(dateList.get(position));
            if (position == index) {
                holdView.iv1.setVisibility(View.VISIBLE);
                holdView.tv.setTextColor(activity.getResources().getColor(R.color.top_color));
            } else {
                holdView.iv1.setVisibility(View.GONE);
                holdView.tv.setTextColor(activity.getResources().getColor(R.color.gray_3));
            }

            return convertView;
        }

        class HoldView {
            ImageView iv, iv1;
            TextView tv;
        }
    }

    /**
     * Adapter for the shop-type menu. It works like TypeAdapter, but each row shows the type name
     * and its logo.
     */
    class TypeAdapterTwo extends BaseAdapter {
        Activity activity;
        ArrayList<ShopTypeBean> dateList;

        public TypeAdapterTwo(Activity activity, ArrayList<ShopTypeBean> dateList) {
            this.activity = activity;
            this.dateList = dateList;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        int index = -1;

        public void setIndex(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        public int getIndex() {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_popw_search_shop, null);
                holdView = new HoldView();
                holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
                holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holdView.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            // Only this adapter makes iv visible and loads a logo into it. The other two menu
            // adapters leave iv as the layout inflates it.
            holdView.iv.setVisibility(View.VISIBLE);
            holdView.tv.setText(dateList.get(position).getShoptypename());
            Tools.ImageLoaderShow(activity, dateList.get(position).getLogo(), holdView.iv);

            if (position == index) {
                holdView.iv1.setVisibility(View.VISIBLE);
                holdView.tv.setTextColor(activity.getResources().getColor(R.color.top_color));
            } else {
                holdView.iv1.setVisibility(View.GONE);
                holdView.tv.setTextColor(activity.getResources().getColor(R.color.gray_3));
            }

            return convertView;
        }

        class HoldView {
            ImageView iv, iv1;
            TextView tv;
        }
    }

    /**
     * Binds shopList rows. getItem and getItemId return null and 0, so row data is read straight
     * from list.
     */
    class MyAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<ShopListBean> list;

        public MyAdapter(Activity activity, ArrayList<ShopListBean> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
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
            HoldView holdview;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_index_product, null);
                holdview = new HoldView();
                holdview.view1 = convertView.findViewById(R.id.view1);
                holdview.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holdview.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holdview.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                holdview.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holdview.tv_fee2 = (TextView) convertView.findViewById(R.id.tv_fee2);
                holdview.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
                holdview.rating = (RatingBar) convertView.findViewById(R.id.rating);
                holdview.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                convertView.setTag(holdview);
            } else {
                holdview = (HoldView) convertView.getTag();
            }
            //商家展示
            holdview.view1.setVisibility(View.VISIBLE);
            // Every field is set on each bind, so recycled rows show only the current shop.
            Tools.ImageLoaderShow(activity, list.get(position).getShopimgurl(), holdview.iv_logo);
            holdview.tv_name.setText(list.get(position).getShopname());
            holdview.tv_distance.setText(list.get(position).getDistance());
            holdview.tv_address.setText(list.get(position).getAddress());
            // A null or non-numeric grade (a shop not rated yet) shows no stars.
            holdview.rating.setRating(Tools.grade(list.get(position).getGrade()));
            holdview.tv_score.setText(list.get(position).getGrade());
            //均价
            String averagefee = list.get(position).getAveragefee();
            // The fee is split into whole and fraction parts at the index Tools.getIndex returns.
            // Example: "12.50" with index 2 shows "12" and ".50/人".
            int index2 = Tools.getIndex(averagefee);
            if (index2 != -1) {
                holdview.tv_fee.setText(averagefee.substring(0, index2));
                holdview.tv_fee2.setText("." + averagefee.substring(index2 + 1) + "/人");
            } else {
                // With no index (-1) the whole value goes in tv_fee and ".00/人" is appended, e.g.
                // "35" shows "35" and ".00/人".
                holdview.tv_fee.setText(averagefee);
                holdview.tv_fee2.setText(".00/人");
            }

            // The listener is set again on every bind so a recycled row opens the shop at its
            // current position. MerchantDetail receives the id as "shopid".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MerchantDetail.class);
                    intent.putExtra("shopid", list.get(position).getShopid());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class HoldView {
            View view1;
            ImageView iv_logo, iv_commend;
            TextView tv_name, tv_distance, tv_address, tv_score, tv_fee2, tv_fee;
            RatingBar rating;
        }
    }

    //设置按钮默认
    public void setDown(TextView tv, ImageView iv) {
        tv.setTextColor(getResources().getColor(R.color.gray_3));
        iv.setImageResource(R.drawable.btn_screen_normal);
    }

    //设置按钮选中
    public void setUp(TextView tv, ImageView iv) {
        tv.setTextColor(getResources().getColor(R.color.top_color));
        iv.setImageResource(R.drawable.btn_screen_select);
    }

    private LocationService locationService;
    /**
     * Handles one fix only. It stores the coordinates, using "0" when the fix is null or a server
     * error, then unregisters and stops the service before asking the server for the matching
     * city.
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            } else {
                latitude = "0";
                longitude = "0";
            }

            // Unregistering before stopping means no later fix reaches this listener and starts a
            // second GetLocation.
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务

            System.out.println("-----" + latitude);
            System.out.println("-----" + longitude);
            // GetLocation reads the latitude and longitude fields just set above.
            GetLocation();
        }

    };
}
