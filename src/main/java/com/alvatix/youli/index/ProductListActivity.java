/*
 * Lists shops of one shop type in a pull-to-refresh list, titled by the name extra. HY_init sets
 * up the list view and the shopList behind NearByAdapter, then calls GetShopList. Each request
 * encrypts a filter map built from intent extras (province, city, type id, coordinates), fixed
 * defaults and the current page, then appends the decoded ShopListBean rows. Pull-down clears the
 * list and restarts at page 1; pull-up increments page so the next response is appended.
 */
package com.alvatix.youli.index;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.nearby.adapter.NearByAdapter;
import com.alvatix.youli.nearby.bean.ShopListBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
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
 * 产品列表
 */

public class ProductListActivity extends HY_BaseEasyActivity implements
        PullToRefreshLayout.OnPullListener {
    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    ListView listview;
    NearByAdapter adapter;
    /**
     * This list is cleared only in onRefresh, so every successful response adds rows to what is
     * already shown.
     */
    ArrayList<ShopListBean> shopList = new ArrayList<>();
    /**
     * Page number sent with each request, starting at 1. onRefresh resets it and onLoadMore
     * increments it.
     */
    int page = 1;

    public ProductListActivity() {
        this.activity = this;
        this.HY_R_layout_id = R.layout.activity_product_list;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        tv_title.setText(getIntent().getStringExtra("name"));

        refreahview.setPullDownEnable(true);
        // Pull-up stays off until a response reports a hasNext other than "0".
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        listview = (ListView) refreahview.getPullableView();
        listview.setDividerHeight(0);
        adapter = new NearByAdapter(activity, shopList);
        listview.setAdapter(adapter);

        GetShopList();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * 商铺列表
     */
    private void GetShopList() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("isrecommend", "0");
        // Appending "" makes a missing extra travel as the text "null" rather than as a null map
        // value.
        map.put("provinceid", getIntent().getStringExtra("provinceid") + "");
        map.put("cityid", getIntent().getStringExtra("cityid") + "");
        map.put("shoptypeid",getIntent().getStringExtra("id"));
        // isrecommend, ordertype, distance and searchkey are constants here, so only the intent
        // extras and page vary between requests.
        map.put("ordertype", "0");
        map.put("distance", "0");
        // searchkey 搜索关键字
        map.put("searchkey", "");
        map.put("latitude",getIntent().getStringExtra("latitude") + "");
        map.put("longitude",getIntent().getStringExtra("longitude") + "");
        map.put("page", page + "");
        // The map is encrypted into one content parameter, and versioncode and terminalType are
        // sent beside it in clear.
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetShopList----" + "http://203.0.113.10:8401/ApiV2/Interface/GetShopList"
                + "?" + params);
        client.post(AppConfig.URL + "GetShopList", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        try {
                            // The body is decrypted before JSON parsing. Status 0 is success, and
                            // any other status toasts the server's result text.
                            String result = AESUtil.decrypt(arg2);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            int status = json.getInt("status");
                            switch (status) {
                                case 0:
                                    // A hasNext of "0" disables pull-up and any other value
                                    // enables it, so load-more is offered only while more pages
                                    // exist.
                                    if (json.getString("hasNext").equals("0")) {
                                        refreahview.setPullUpEnable(false);
                                    } else {
                                        refreahview.setPullUpEnable(true);
                                    }
                                    Gson gson = new Gson();
                                    // TypeToken keeps the generic element type, so Gson produces
                                    // ShopListBean objects.
                                    Type type = new TypeToken<ArrayList<ShopListBean>>() {
                                    }.getType();
                                    ArrayList<ShopListBean> list = gson.fromJson(
                                            json.getString("result"), type);
                                    // Rows are always appended. A fresh first page relies on
                                    // onRefresh having emptied shopList before the request.
                                    shopList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    Tools.showToast(json.getString("result"),
                                            getApplicationContext());
                                    break;
                            }
                        } catch (Exception e) {
                            // Decryption and parsing errors are only printed, and the cleanup
                            // below still runs.
                            e.printStackTrace();
                        }

                        // Cleanup hides the loader and ends whichever pull animation was active.
                        dismissLoading();
                        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // On failure the same cleanup runs after the toast, so the layout never
                        // stays in a refreshing state.
                        Tools.showToast("服务器繁忙", getApplicationContext());
                        dismissLoading();
                        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        // The list is emptied before the request, so the first page replaces old rows instead of
        // following them.
        shopList.clear();
        adapter.notifyDataSetChanged();
        GetShopList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Requests the next page using the current filters; the reply is appended to shopList.
        page++;
        GetShopList();
    }
}
