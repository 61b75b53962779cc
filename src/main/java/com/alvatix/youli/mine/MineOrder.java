/*
 * Shows the signed-in user's orders in one pull-to-refresh list whose content changes, on each tap
 * of the title, among three pages: mall orders (currentPager 1, MyAdapter2 over dateList2), shop
 * orders (2, MyAdapter over dateList) and a third page (3, MyAdapter3 over listNew). Each list
 * request puts the request time, page number and login token into a map, encrypts it with AESUtil
 * into one content parameter and posts it. It then decrypts the reply and, on status 0, appends
 * the parsed beans to the active page's list before notifying its adapter. The six status tabs
 * refetch only while the mall page is active, and reset page to 1 and clear dateList2 first. Mall
 * rows start cancel, remind, confirm-receipt and delete requests keyed by row position; cancel and
 * delete go through a confirm popup first.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.EvaluateActivity;
import com.alvatix.youli.index.ToPayActivity;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.mine.bean.UserMallOrderListBean;
import com.alvatix.youli.mine.bean.UserOrderBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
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
 * Implementing the pull listener lets the refresh layout call onRefresh and onLoadMore here, and
 * implementing OnClickListener lets the title and all six tab views share the single onClick
 * switch below.
 */
public class MineOrder extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener,OnClickListener{
    /**
     * Sets the two fields the base activity reads: activity is the context passed to every
     * request, toast and adapter in this class, and HY_R_layout_id is the layout id handed to the
     * base class for this screen.
     */
    public MineOrder() {
        activity = this;
        HY_R_layout_id = R.layout.mine_order;
    }

    /**
     * Not injected like the fields below; HY_init takes it from the refresh layout, so it stays
     * null until HY_init has run.
     */
    ListView listview;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    @ViewInject(R.id.ll_top_order)
    LinearLayout llTop;
    @ViewInject(R.id.ll_bottom_order)
    LinearLayout llBottom;
    @ViewInject(R.id.tv_score)
    TextView tv_score;
    @ViewInject(R.id.tv_fee)
    TextView tv_fee;
    @ViewInject(R.id.tv_order_1)
    TextView tvOrder1;
    @ViewInject(R.id.tv_order_2)
    TextView tvOrder2;
    @ViewInject(R.id.tv_order_3)
    TextView tvOrder3;
    @ViewInject(R.id.tv_order_4)
    TextView tvOrder4;
    @ViewInject(R.id.tv_order_5)
    TextView tvOrder5;
    @ViewInject(R.id.tv_order_6)
    TextView tvOrder6;
    /**
     * Number of the highlighted status tab, 1 to 6; onClick ignores a tap on the tab that is
     * already selected. It starts at 1, which matches the starting orderstatus of 100.
     */
    int currentContent=1;
    /**
     * Active page: 1 mall orders, 2 shop orders, 3 the page backed by adapter3. onResume,
     * onRefresh and onLoadMore branch on it, and each title tap moves it 1 to 2 to 3 and back to
     * 1.
     */
    int currentPager=1;//1 商城
    MyAdapter adapter;
    MyAdapter2 myAdapter;
    MyAdapter3 adapter3;
    /**
     * One-based page number sent by both list requests. onLoadMore raises it before fetching, and
     * the failure paths lower it again but never below 1, so a failed load-more asks for the same
     * page on the next pull.
     */
    int page=1;
    /**
     * Shop-order rows; adapter holds this same reference, so the list is cleared and appended in
     * place and must never be reassigned.
     */
    ArrayList<UserOrderBean> dateList=new ArrayList<UserOrderBean>();
    /**
     * Mall-order rows shared with myAdapter in the same way; the cancel, confirm and delete
     * replies remove entries from it by position.
     */
    ArrayList<UserMallOrderListBean> dateList2=new ArrayList<UserMallOrderListBean>();
    /**
     * Rows for adapter3 on the third page; nothing in this class adds to it, so its count is
     * whatever the list holds.
     */
    ArrayList<String> listNew=new ArrayList<String>();
    /**
     * Status filter sent with GetUserMallOrderList; the tab clicks set it to 100, 0, 1, 2, 3 or 20
     * for tabs 1 to 6, and it is ignored by the shop-order request.
     */
    int orderstatus=100;//100=全部 0=待付款，1=待发货，2=待收货，3=交易完成
    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    /**
     * Wires the tabs and title to onClick and allows only pull-down at first; pull-up is switched
     * on later, only when a list response reports more pages. All three adapters are created now,
     * and the mall adapter is attached first because currentPager starts at 1.
     */
    @Override
    protected void HY_init() {
        tvOrder1.setOnClickListener(this);
        tvOrder2.setOnClickListener(this);
        tvOrder3.setOnClickListener(this);
        tvOrder4.setOnClickListener(this);
        tvOrder5.setOnClickListener(this);
        tvOrder6.setOnClickListener(this);

        tvTitle.setOnClickListener(this);
        refreahview.setPullDownEnable(true);
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        // The ListView sits inside the refresh layout, so it is taken from there and cast;
        // adapters are swapped on this one view when the page changes.
        listview= (ListView) refreahview.getPullableView();
        listview.setDividerHeight(0);
        adapter=new MyAdapter(activity, dateList);
        myAdapter = new MyAdapter2(activity,dateList2);
        listview.setAdapter(myAdapter);
        adapter3 = new MyAdapter3(activity,listNew);

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * Reloads the active list from page 1 every time the screen comes back to the foreground, so
     * changes made in screens started from a row show up on return. The totals header is refreshed
     * on every resume; page 3 has no fetch here.
     */
    @Override
    public void onResume() {
        super.onResume();
        page=1;
        if(currentPager==2){
            // Clearing before the fetch matters because the request appends: without it page 1
            // would be added after the rows already shown.
            dateList.clear();
            adapter.notifyDataSetChanged();
            GetUserOrder();
        }
        if(currentPager==1){
            dateList2.clear();
            myAdapter.notifyDataSetChanged();
            GetUserMallOrderList();
        }
        GetUserInfo();
    }

    /**
     * Fetches one page of mall orders for the current page and orderstatus and appends it to
     * dateList2. Callers that want a fresh list must set page to 1 and clear dateList2 first, as
     * onResume, onRefresh, the title tap and the tab clicks do.
     */
    private void GetUserMallOrderList() {
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        // The whole map is encrypted by AESUtil.Ase into the single content field, so every value
        // the server reads must be put in the map. The login token falls back to "-1" when no
        // userid is stored in shared preferences.
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("page",page+"");
        map.put("orderstatus",orderstatus+"");
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---GetUserMallOrderList----http://203.0.113.10:8401/ApiV2/Interface/GetUserMallOrderList?"+params);
        client.post(AppConfig.URL + "GetUserMallOrderList?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json=new JSONObject(result);
                    System.out.println(">>"+result);
                    // Only status 0 counts as success; any other status shows the server's result
                    // text as a toast and leaves the list unchanged.
                    switch (json.getInt("status")){
                        case 0:
                            // hasNext arrives as a string: only "0" turns pull-up off, and any
                            // other value turns it on, which is the only way onLoadMore can ever
                            // be reached.
                            String str=json.getString("hasNext");
                            if(str.equals("0")){
                                refreahview.setPullUpEnable(false);
                            }else {
                                refreahview.setPullUpEnable(true);
                            }
                            Gson gson=new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type at
                            // runtime, so Gson builds UserMallOrderListBean objects instead of
                            // plain maps.
                            Type type=new TypeToken<ArrayList<UserMallOrderListBean>>(){}.getType();
                            ArrayList<UserMallOrderListBean> list=gson.fromJson(json.getString("result"), type);
                            // Appending rather than replacing is what makes load-more build up
                            // pages; resetting the list is left to the caller.
                            dateList2.addAll(list);
                            myAdapter.notifyDataSetChanged();
                            break;
                        default:
                            showToast(json.getString("result"),activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page > 1) page--;
                }
                // Both finish calls run whatever the outcome, because this request serves both
                // pull-down and pull-up and the layout must stop whichever indicator is spinning.
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙",activity);
                if (page > 1) page--;
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }

    /**
     * Loads the user's totals for the header rows: on status 0, totalfee and totalscore from the
     * result object are shown in tv_fee and tv_score. It uses the same encrypted content scheme as
     * the list requests but sends no page and touches no list.
     */
    private void GetUserInfo() {
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?"+params);
        client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    switch (json.getInt("status")) {
                        case 0:
                            // Here result is a JSON object, whereas the list requests read result
                            // as a JSON array string for Gson.
                            JSONObject jsonObject=json.getJSONObject("result");
                            tv_fee.setText("总消费金额 : "+jsonObject.getString("totalfee"));
                            tv_score.setText("总奖励现金券 : "+jsonObject.getString("totalscore"));
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }

    /**
     * Shop-order counterpart of GetUserMallOrderList, with the same paging, hasNext and rollback
     * handling but no status filter; it appends to dateList through adapter.
     */
    private void GetUserOrder() {
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("page", page+"");
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---GetUserOrder----http://203.0.113.10:8401/ApiV2/Interface/GetUserOrder?"+params);
        client.post(AppConfig.URL + "GetUserOrder?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json=new JSONObject(result);
                    System.out.println(">>"+result);
                    switch (json.getInt("status")){
                        case 0:
                            String str=json.getString("hasNext");
                            if(str.equals("0")){
                                refreahview.setPullUpEnable(false);
                            }else {
                                refreahview.setPullUpEnable(true);
                            }
                            Gson gson=new Gson();
                            Type type=new TypeToken<ArrayList<UserOrderBean>>(){}.getType();
                            // On status 0 the parsed page is appended to dateList; on page 2 and
                            // beyond this adds to the rows already shown.
                            ArrayList<UserOrderBean> list=gson.fromJson(json.getString("result"), type);
                            dateList.addAll(list);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            showToast(json.getString("result"),activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page > 1) page--;
                }
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙",activity);
                if (page > 1) page--;
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }
    /**
     * Asks the server to cancel the mall order at index in dateList2 and, on status 0, removes
     * that row locally instead of reloading. index comes from the row tapped in the confirm popup
     * and must still point at the same order when the reply arrives, since the removal uses it
     * directly.
     */
    void CancelUserMallOrder(final int index) {
        // 取消订单
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        // The order id is read from the row now, before the request leaves, so the server is
        // always told the id of the row that was tapped.
        map.put("orderid",dateList2.get(index).getOrderid());
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---CancelUserMallOrder----http://203.0.113.10:8401/ApiV2/Interface/CancelUserMallOrder?"+params);
        client.post(AppConfig.URL + "CancelUserMallOrder?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    switch (json.getInt("status")) {
                        case 0:
                            showToast("取消成功",activity);
                            dateList2.remove(index);
                            myAdapter.notifyDataSetChanged();
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }
    /**
     * Sends a shipping reminder for the order at index; success only shows a toast and leaves the
     * list and the row's buttons unchanged.
     */
    private void RemindUserMallOrder(final int index) {
        // 提醒发货
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("orderid",dateList2.get(index).getOrderid());
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---RemindUserMallOrder----http://203.0.113.10:8401/ApiV2/Interface/RemindUserMallOrder?"+params);
        client.post(AppConfig.URL + "RemindUserMallOrder?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    switch (json.getInt("status")) {
                        case 0:
                            showToast("提醒成功",activity);
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }
    /**
     * Confirms receipt of the order at index; on status 0 the row is removed from dateList2
     * locally rather than the page being fetched again, with the same index rule as the cancel
     * request.
     */
    private void EnterDeliveryUserMallOrder(final int index) {
        // 确认收货
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("orderid",dateList2.get(index).getOrderid());
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---EnterDeliveryUserMallOrder----http://203.0.113.10:8401/ApiV2/Interface/EnterDeliveryUserMallOrder?"+params);
        client.post(AppConfig.URL + "EnterDeliveryUserMallOrder?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    switch (json.getInt("status")) {
                        case 0:
                            showToast("收货成功",activity);
                            dateList2.remove(index);
                            myAdapter.notifyDataSetChanged();
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }
    /**
     * Deletes the order at index. The key is "orderids", unlike the "orderid" key used by cancel,
     * remind and confirm, and one id is sent under it.
     */
    void DelUserMallOrder(final int index) {
     //删除订单
        showLoading();
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("orderids",dateList2.get(index).getOrderid());
        map.put("logintoken",MySharedPreference.get("userid","-1",activity));
        String content= AESUtil.Ase(map);
        params.add("content",content);
        System.out.println("---DelUserMallOrder----http://203.0.113.10:8401/ApiV2/Interface/DelUserMallOrder?"+params);
        client.post(AppConfig.URL + "DelUserMallOrder?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String result = AESUtil.decrypt(arg2);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    switch (json.getInt("status")) {
                        case 0:
                            showToast("删除成功",activity);
                            // Removing by position and notifying updates the list without a
                            // refetch; later rows shift up by one.
                            dateList2.remove(index);
                            myAdapter.notifyDataSetChanged();
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }
    /**
     * Pull-down handler: restarts the active list at page 1 and clears the shown rows first, so
     * the response replaces them instead of extending them.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page=1;
        if(currentPager==2){
            dateList.clear();
            adapter.notifyDataSetChanged();
            GetUserOrder();
        }
        if(currentPager==1){
            dateList2.clear();
            myAdapter.notifyDataSetChanged();
            GetUserMallOrderList();
        }
    }

    /**
     * Pull-up handler, reachable only after a response with hasNext other than "0" has enabled
     * pull-up. The page is raised before the request, and that request's failure paths lower it
     * again.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefresh) {
        page++;
        if(currentPager==2){
            GetUserOrder();
        }
        if(currentPager==1){
            GetUserMallOrderList();
        }
    }

    @Override
    public void onClick(View v) {
        // The title and the six tabs share this switch; each case decides what to reset and
        // refetch from currentPager.
        switch (v.getId()) {
            // Each title tap moves to the next page and sets llTop and llBottom for it: shop
            // orders hide llTop and show llBottom, page 3 shows llTop and hides llBottom, mall
            // orders show both. page is reset before any fetch.
            case R.id.tv_title:
                page=1;
                if(currentPager==1){//商城
                    currentPager=2;
                    llTop.setVisibility(View.GONE);
                    llBottom.setVisibility(View.VISIBLE);
                    tvTitle.setText("店铺订单");
                    // Swapping the adapter on the same ListView is what changes the page; each
                    // adapter keeps its own list, so mall rows stay in dateList2 until the page
                    // comes back round to 1 and clears it.
                    listview.setAdapter(adapter);
                    dateList.clear();
                    adapter.notifyDataSetChanged();
                    GetUserOrder();
                }else if(currentPager==2){
                    currentPager=3;
                    llTop.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.GONE);
                    tvTitle.setText("特产订单");
                    // Page 3 starts no request; it only shows adapter3's list.
                    listview.setAdapter(adapter3);
                }else if(currentPager==3){
                    currentPager=1;
                    llTop.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.VISIBLE);
                    tvTitle.setText("商城订单");
                    // Back on the mall page the list is refetched with whatever orderstatus was
                    // last set, the filter of the most recent tab tapped on this page.
                    listview.setAdapter(myAdapter);
                    dateList2.clear();
                    myAdapter.notifyDataSetChanged();
                    GetUserMallOrderList();
                }
                break;
            // Every tab tap on a new tab updates currentContent, the highlight and llBottom, but
            // the status filter and the reload happen only while the mall page is active.
            case R.id.tv_order_1:
                if(currentContent!=1){
                    currentContent=1;
                    tvColorBack();
                    tvOrder1.setTextColor(getResources().getColor(R.color.red));
                    // llBottom stays visible only on the first tab; every other tab hides it.
                    llBottom.setVisibility(View.VISIBLE);
                    if(currentPager==1){
                        orderstatus=100;
                        page=1;
                        dateList2.clear();
                        myAdapter.notifyDataSetChanged();
                        GetUserMallOrderList();
                    }
                }
                break;
            case R.id.tv_order_2:
                if(currentContent!=2){
                    currentContent=2;
                    // Colours are reset before the chosen tab is painted red, so exactly one tab
                    // stays highlighted.
                    tvColorBack();
                    tvOrder2.setTextColor(getResources().getColor(R.color.red));
                    llBottom.setVisibility(View.GONE);
                    if(currentPager==1){
                        // Each filter change restarts paging, since page numbers from the previous
                        // filter would not match the new result set.
                        orderstatus=0;
                        page=1;
                        dateList2.clear();
                        myAdapter.notifyDataSetChanged();
                        GetUserMallOrderList();
                    }
                }
                break;
            case R.id.tv_order_3:
                if(currentContent!=3){
                    currentContent=3;
                    tvColorBack();
                    tvOrder3.setTextColor(getResources().getColor(R.color.red));
                    llBottom.setVisibility(View.GONE);
                    if(currentPager==1){
                        orderstatus=1;
                        page=1;
                        dateList2.clear();
                        myAdapter.notifyDataSetChanged();
                        GetUserMallOrderList();
                    }
                }
                break;
            case R.id.tv_order_4:
                if(currentContent!=4){
                    currentContent=4;
                    tvColorBack();
                    tvOrder4.setTextColor(getResources().getColor(R.color.red));
                    llBottom.setVisibility(View.GONE);

                    if(currentPager==1){
                        orderstatus=2;
                        page=1;
                        dateList2.clear();
                        myAdapter.notifyDataSetChanged();
                        GetUserMallOrderList();
                    }
                }
                break;
            case R.id.tv_order_5:
                if(currentContent!=5){
                    currentContent=5;
                    tvColorBack();
                    tvOrder5.setTextColor(getResources().getColor(R.color.red));
                    llBottom.setVisibility(View.GONE);

                    if(currentPager==1){
                        orderstatus=3;
                        page=1;
                        dateList2.clear();
                        myAdapter.notifyDataSetChanged();
                        GetUserMallOrderList();
                    }
                }
                break;
            case R.id.tv_order_6:
                if(currentContent!=6){
                    currentContent=6;
                    tvColorBack();
                    tvOrder6.setTextColor(getResources().getColor(R.color.red));
                    llBottom.setVisibility(View.GONE);
                    if(currentPager==1){
                        orderstatus=20;
                        page=1;
                        dateList2.clear();
                        myAdapter.notifyDataSetChanged();
                        GetUserMallOrderList();
                    }
                }
                break;
        }
    }
    /**
     * Resets all six tabs to the unselected colour; callers then paint the chosen tab red, so this
     * call has to come first.
     */
    public void tvColorBack(){
        tvOrder1.setTextColor(getResources().getColor(R.color.gray_3));
        tvOrder2.setTextColor(getResources().getColor(R.color.gray_3));
        tvOrder3.setTextColor(getResources().getColor(R.color.gray_3));
        tvOrder4.setTextColor(getResources().getColor(R.color.gray_3));
        tvOrder5.setTextColor(getResources().getColor(R.color.gray_3));
        tvOrder6.setTextColor(getResources().getColor(R.color.gray_3));
    }
    /**
     * Held in a field so its button listeners and onBackPressed can dismiss it; it always refers
     * to the most recently created delete popup.
     */
    PopupWindow cancelPopu;
    /**
     * Shows a full-window confirm popup for deleting the order at position: bt_sure closes it and
     * calls DelUserMallOrder, bt_cancel only closes it. Despite the name, the mall adapter uses it
     * for the delete label, while order cancellation goes through showDetailOrderPopuwindwow.
     */
    public void showCancelPopuwindow(int layoutId, View v, final int position){
        View contentView=getLayoutInflater().inflate(layoutId,null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, so its layout
        // decides where the dialog sits.
        cancelPopu=new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        Button btCancle= (Button) contentView.findViewById(R.id.bt_cancel);
        Button btSure=(Button) contentView.findViewById(R.id.bt_sure);
        btCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopu.dismiss();
            }
        });
        btSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopu.dismiss();
                // The popup is closed before the request, so the loading indicator shown by
                // DelUserMallOrder is not covered by it.
                DelUserMallOrder(position);
            }
        });
        // A background drawable is set with outside touchability because on older platform
        // versions PopupWindow only reacts to outside touches when it has a background.
        cancelPopu.setOutsideTouchable(true);
        cancelPopu.setBackgroundDrawable(new ColorDrawable(0x44000000));
        // The tapped view only supplies the window to attach to; Gravity.CENTER with zero offsets
        // places the popup in the middle of that window.
        cancelPopu.showAtLocation(v, Gravity.CENTER,0,0);
    }

    /**
     * Shop-order rows over dateList. getItem and getItemId return null and 0, so rows are told
     * apart only by the position captured in getView.
     */
    class MyAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<UserOrderBean> list;
        /**
         * Kept as a field but reset at the start of every getView; the click listener captures
         * position, not the holder.
         */
        HoldView holdView=null;

        public MyAdapter(    Activity activity,
                             ArrayList<UserOrderBean> list){
            this. activity=activity;
            this.list=list;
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

        /**
         * Reuses convertView through the HoldView tag, then rebinds every view, since a recycled
         * row still shows the previous order's values until they are overwritten.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holdView=null;
            if(convertView==null){
                convertView=LayoutInflater.from(activity).inflate(R.layout.item_mine_order, null);
                holdView=new HoldView();
                holdView.tv_btn=(TextView) convertView.findViewById(R.id.tv_btn);
                holdView.tv_payType=(TextView) convertView.findViewById(R.id.tv_payType);
                holdView.tv_shop=(TextView) convertView.findViewById(R.id.tv_shop);
                holdView.tv_fee=(TextView) convertView.findViewById(R.id.tv_fee);
                holdView.tv_fee2=(TextView) convertView.findViewById(R.id.tv_fee2);
                holdView.tv_score=(TextView) convertView.findViewById(R.id.tv_score);
                holdView.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
                holdView.iv_logo=(ImageView) convertView.findViewById(R.id.iv_logo);
                holdView.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holdView);
            }else{
                holdView=(HoldView) convertView.getTag();
            }
            holdView.tv_time.setText(list.get(position).getCreatetime());
            //shopimgurl
            Tools.ImageLoaderShow(activity, list.get(position).getShopimgurl(), holdView.iv_logo);
            holdView.tv_shop.setText(list.get(position).getShopname());
            holdView.tv_score.setText("赠送现金券 : "+list.get(position).getScore());
            // The score text is filled but always hidden; INVISIBLE keeps its space in the row
            // layout.
            holdView.tv_score.setVisibility(View.INVISIBLE);
            holdView.tv_payType.setText(list.get(position).getPaytype());
            // The fee is split at the position Tools.getIndex returns: if it returns 2 for
            // "35.50", tv_fee shows "35" and tv_fee2 ".50/人", because the character at that
            // position is dropped and a literal dot is written instead. With -1 the whole fee goes
            // to tv_fee and ".00/人" follows it.
            String averagefee = list.get(position).getFee();
            int index = Tools.getIndex(averagefee);
            if(index!=-1){
                holdView.tv_fee.setText(averagefee.substring(0,index));
                holdView.tv_fee2.setText("."+averagefee.substring(index+1)+"/人");
            }else{
                holdView.tv_fee.setText(averagefee);
                holdView.tv_fee2.setText(".00/人");
            }

            // Status "0" rows show the pay button and hide the pay type. Every other status counts
            // as confirmed, and the button is shown for review only while iscomment is "0".
            if(list.get(position).getOrderstatus().equals("0")){//0未確認 1有效訂單(已確認)
                holdView.tv_status.setText("未确认");
                holdView.tv_btn.setText("支付");
                holdView.tv_btn.setVisibility(View.VISIBLE);
                holdView.tv_payType.setVisibility(View.INVISIBLE);

            }else {
                holdView.tv_status.setText("已确认");
                if(list.get(position).getIscomment().equals("0")){//0= 未评价 1 = 已评价
                    holdView.tv_btn.setText("待评价");
                    holdView.tv_btn.setVisibility(View.VISIBLE);
                    holdView.tv_payType.setVisibility(View.VISIBLE);
                }else {
                    holdView.tv_btn.setVisibility(View.GONE);
                    holdView.tv_payType.setVisibility(View.VISIBLE);
                }
            }

            // A new listener is set on each bind so it captures this row's position; the action is
            // chosen from the order status at tap time, not from the button's text.
            holdView.tv_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(list.get(position).getOrderstatus().equals("0")){//0未確認 1有效訂單(已確認)
                        Bundle bundle=new Bundle();
                        bundle.putInt("from", 1);
                        bundle.putString("orderid", list.get(position).getOrderid());
                        bundle.putString("fee", list.get(position).getFee());
                        bundle.putString("shopid", list.get(position).getShopid());
                        // mixedpaymentstatus "1" sends the order to ToPayTwo, anything else to
                        // ToPayActivity; both get from=1 with the order id, fee and shop id, under
                        // request code 22.
                        if(list.get(position).getMixedpaymentstatus().equals("1")){//混合支付
                            mStartActivityForResult(ToPayTwo.class, 22, bundle);
                        }else {
                            mStartActivityForResult(ToPayActivity.class, 22, bundle);
                        }
                    }else {
                        // A confirmed order whose button is visible is awaiting review, so the tap
                        // opens EvaluateActivity with just the order id.
                        Bundle bundle=new Bundle();
                        bundle.putString("orderid", list.get(position).getOrderid());
                        mStartActivityForResult(EvaluateActivity.class, 22, bundle);
                    }
                }
            });
            return convertView;
        }

        class HoldView {
            TextView tv_btn;
            TextView tv_payType;
            TextView tv_shop;
            TextView tv_fee;
            TextView tv_fee2;
            TextView tv_score;
            TextView tv_time;
            TextView tv_status;
            ImageView iv_logo;
        }

    }
    /**
     * Mall-order rows over dateList2. The order status sets the texts on tvLeft and tvRight, and
     * the click listeners later choose their action by comparing those texts, so the labels set
     * here and the strings compared below must stay identical.
     */
    class MyAdapter2 extends BaseAdapter{

        Activity activity;
        ArrayList<UserMallOrderListBean>list;
        public MyAdapter2(Activity activity,ArrayList<UserMallOrderListBean>list){

            this.activity=activity;
            this.list=list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder;
            if (convertView == null) {
                myViewHolder = new MyViewHolder();
                // Inflating with the parent and false applies the row's layout params without
                // attaching it, which is what ListView expects from getView.
                convertView=getLayoutInflater().inflate(R.layout.item_order,parent,false);
                myViewHolder.llRoot= (LinearLayout) convertView.findViewById(R.id.ll_root);
                myViewHolder.tvRight= (TextView) convertView.findViewById(R.id.tv_right);
                myViewHolder.tvLeft= (TextView) convertView.findViewById(R.id.tv_left);
                myViewHolder.tvOrderStatus= (TextView) convertView.findViewById(R.id.tv_order_status);
                myViewHolder.tvPayMethod= (TextView) convertView.findViewById(R.id.tv_pay_method);
                myViewHolder.tv_orderno= (TextView) convertView.findViewById(R.id.tv_orderno);
                // tvOrderStatus and tv_order_status are both bound to R.id.tv_order_status, so
                // whichever setText runs last on either field decides what the row shows.
                myViewHolder.tv_order_status= (TextView) convertView.findViewById(R.id.tv_order_status);
                myViewHolder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
                myViewHolder.tv_fee= (TextView) convertView.findViewById(R.id.tv_fee);
                myViewHolder.tv_size= (TextView) convertView.findViewById(R.id.tv_size);
                myViewHolder.tv_num= (TextView) convertView.findViewById(R.id.tv_num);
                myViewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
                myViewHolder.iv_logo= (ImageView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(myViewHolder);
            }else {
                myViewHolder= (MyViewHolder) convertView.getTag();
            }
            // 只在第一项显示顶部间隔
            if(position==0){
                convertView.findViewById(R.id.view_top).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
            }
            myViewHolder.tv_time.setText(list.get(position).getCreatetime());
            myViewHolder.tv_orderno.setText(list.get(position).getOrderno());
            myViewHolder.tv_order_status.setText(list.get(position).getOrderstatusname());
            // Image, name, count and colour/model all come from the first entry of orderdetail;
            // any other items in the order are not shown in the row.
            Tools.ImageLoaderShow(activity,list.get(position).getOrderdetail().get(0).getProductlogo(),myViewHolder.iv_logo);
            myViewHolder.tv_name.setText( list.get(position).getOrderdetail().get(0).getProductname());
            myViewHolder.tv_num.setText("x"+list.get(position).getOrderdetail().get(0).getBuycount());
            // The row total is getOrdersumprice, the same value the pay action later passes to
            // ToPayTwo as fee.
            myViewHolder.tv_fee.setText("￥"+list.get(position).getOrdersumprice());
            myViewHolder.tv_size.setText(list.get(position).getOrderdetail().get(0).getColorname() + " "+list.get(position).getOrderdetail().get(0).getModelname());
            // Status chain for the buttons: "0" cancel and pay, "1" remind to ship, "2" view
            // logistics and confirm receipt, "3" view logistics and review, "4", "5" and "11" to
            // "16" delete, "7" to "10" view details.
            if(list.get(position).getOrderstatus().equals("0")){
                myViewHolder.tvLeft.setVisibility(View.VISIBLE);
                myViewHolder.tvLeft.setText("取消订单");
                myViewHolder.tvRight.setText("支付");
                myViewHolder.tvOrderStatus.setText("待付款");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_red));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.red));
                myViewHolder.tvPayMethod.setVisibility(View.INVISIBLE);
            }else if(list.get(position).getOrderstatus().equals("1")){
                myViewHolder.tvLeft.setVisibility(View.GONE);
                myViewHolder.tvRight.setText("提醒发货");
                myViewHolder.tvOrderStatus.setText("待发货");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_red));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.red));
                myViewHolder.tvPayMethod.setVisibility(View.INVISIBLE);
            }else if(list.get(position).getOrderstatus().equals("2")){
                myViewHolder.tvLeft.setVisibility(View.VISIBLE);
                myViewHolder.tvLeft.setText("查看物流");
                myViewHolder.tvRight.setText("确认收货");
                myViewHolder.tvOrderStatus.setText("已发货");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_red));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.red));
                myViewHolder.tvPayMethod.setVisibility(View.INVISIBLE);
            }else if(list.get(position).getOrderstatus().equals("3")){
                myViewHolder.tvLeft.setVisibility(View.VISIBLE);
                myViewHolder.tvLeft.setText("查看物流");
                myViewHolder.tvRight.setText("评价");
                myViewHolder.tvOrderStatus.setText("交易成功");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_red));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.red));
                myViewHolder.tvPayMethod.setVisibility(View.VISIBLE);
            }else if(list.get(position).getOrderstatus().equals("4") || list.get(position).getOrderstatus().equals("5")){
                myViewHolder.tvLeft.setVisibility(View.GONE);
                myViewHolder.tvRight.setText("删除订单");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_white));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.text_dark));
                myViewHolder.tvPayMethod.setVisibility(View.VISIBLE);
            }else if(list.get(position).getOrderstatus().equals("11") || list.get(position).getOrderstatus().equals("12")
                   || list.get(position).getOrderstatus().equals("15") || list.get(position).getOrderstatus().equals("16")
                    || list.get(position).getOrderstatus().equals("13") || list.get(position).getOrderstatus().equals("14")){
                myViewHolder.tvLeft.setVisibility(View.GONE);
                myViewHolder.tvRight.setText("删除订单");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_white));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.text_dark));
                myViewHolder.tvPayMethod.setVisibility(View.VISIBLE);
            }else if(list.get(position).getOrderstatus().equals("8") || list.get(position).getOrderstatus().equals("7") ||
                    list.get(position).getOrderstatus().equals("9") || list.get(position).getOrderstatus().equals("10") ){
                myViewHolder.tvLeft.setVisibility(View.GONE);
                myViewHolder.tvRight.setText("查看详情");
                myViewHolder.tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_red));
                myViewHolder.tvRight.setTextColor(getResources().getColor(R.color.red));
                myViewHolder.tvPayMethod.setVisibility(View.VISIBLE);
            }

            // Overwrites the fixed status texts set in the chain above, so the row always shows
            // the server's getOrderstatusname.
            myViewHolder.tvOrderStatus.setText(list.get(position).getOrderstatusname());
            // Tapping anywhere on the row opens OrderDetailActivity for this order.
            myViewHolder.llRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent intent=new Intent(MineOrder.this,OrderDetailActivity.class);
                    intent.putExtra("orderid",list.get(position).getOrderid());
                    startActivity(intent);
                }
            });
            // Dispatches on tvLeft's current text: the view-logistics label opens
            // LogisticsMessageActivity, and the cancel label shows the confirm popup before
            // CancelUserMallOrder runs. When tvLeft is GONE it cannot be tapped.
            myViewHolder.tvLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((TextView)v).getText().toString().equals("查看物流")){
                      Intent intent=new Intent(MineOrder.this, LogisticsMessageActivity.class);
                        intent.putExtra("orderid",list.get(position).getOrderid());
                        startActivity(intent);
                    }else if(((TextView)v).getText().equals("取消订单")){
                        showDetailOrderPopuwindwow(R.layout.popu_delete_order,v,position);
                    }
                }
            });
            // Maps each tvRight label to an action: delete goes through the confirm popup, remind
            // and confirm receipt call the server at once, pay opens ToPayTwo, and review and view
            // details both open OrderDetailActivity.
            myViewHolder.tvRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((TextView)v).getText().toString().equals("删除订单")){
                        showCancelPopuwindow(R.layout.popu_cancel_order,v,position);
                    }else if(((TextView)v).getText().toString().equals("提醒发货")){
                        RemindUserMallOrder(position);
                    }else if(((TextView)v).getText().toString().equals("确认收货")){
                        EnterDeliveryUserMallOrder(position);
                    }else if(((TextView)v).getText().toString().equals("支付")){
                        // Mall payments always go to ToPayTwo with from=2, the order total and the
                        // order id, started with plain startActivity; the list is still reloaded
                        // by onResume on return.
                        Intent intent=new Intent(MineOrder.this,ToPayTwo.class);
                        intent.putExtra("from",2);
                        intent.putExtra("fee",list.get(position).getOrdersumprice());
                        intent.putExtra("orderid",list.get(position).getOrderid());
                        startActivity(intent);
                    }else if(((TextView)v).getText().toString().equals("评价")){
                        Intent intent=new Intent(MineOrder.this,OrderDetailActivity.class);
                        intent.putExtra("orderid",list.get(position).getOrderid());
                        startActivity(intent);
                    }else if(((TextView)v).getText().toString().equals("查看详情")){
                        Intent intent=new Intent(MineOrder.this,OrderDetailActivity.class);
                        intent.putExtra("orderid",list.get(position).getOrderid());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class MyViewHolder{
            LinearLayout llRoot;
            TextView tvRight;
            TextView tvLeft;
            TextView tvOrderStatus;
            TextView tvPayMethod;
            ImageView iv_logo;
            TextView tv_orderno;
            TextView tv_order_status;
            TextView tv_time;
            TextView tv_name;
            TextView tv_size;
            TextView tv_num;
            TextView tv_fee;
        }
    }
    /**
     * Adapter for the third page: the row count follows listNew, and each row inflates
     * item_mine_order and keeps llRoot and tv_btn in a tag holder for reuse.
     */
    class MyAdapter3 extends BaseAdapter implements OnClickListener {
        Activity activity;
        ArrayList<String> list;

        public MyAdapter3(Activity activity, ArrayList<String> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                MyViewHolder myViewHolder = new MyViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_mine_order, parent, false);
                myViewHolder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                myViewHolder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);
                convertView.setTag(myViewHolder);
            }
            // Recycled and new rows both get their holder from the tag, which was set when the row
            // was first inflated.
            MyViewHolder myViewHolder = (MyViewHolder) convertView.getTag();
                return convertView;
        }



        @Override
        public void onClick(View v) {
        }

        class MyViewHolder {
            LinearLayout llRoot;
            TextView tv_btn;
        }
    }
    /**
     * Most recent cancel-confirm popup; onBackPressed looks at it only while cancelPopu has never
     * been created.
     */
    PopupWindow popupWindowDetailOrder;
    /**
     * Full-window confirm popup for cancelling the order at index: bt_sure closes it and calls
     * CancelUserMallOrder, bt_cancel only closes it. The listeners are set after the popup is
     * shown, which still works because they are read only when a button is tapped.
     */
    public void showDetailOrderPopuwindwow(int layoutId, View v, final int index) {
        View view = getLayoutInflater().inflate(layoutId, null);
        popupWindowDetailOrder=new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindowDetailOrder.setOutsideTouchable(true);
        popupWindowDetailOrder.setBackgroundDrawable(new ColorDrawable(0x44000000));
        popupWindowDetailOrder.showAtLocation(v, Gravity.CENTER, 0, 0);

        view.findViewById(R.id.bt_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowDetailOrder.dismiss();
                CancelUserMallOrder(index);
            }
        });
        view.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowDetailOrder.dismiss();
            }
        });
    }
    /**
     * Back first closes whichever popup is showing and otherwise leaves the screen. cancelPopu is
     * checked first: once a delete popup has ever been created, a showing cancel-confirm popup is
     * not dismissed by back.
     */
    @Override
    public void onBackPressed() {
        if(cancelPopu!=null){
            if(cancelPopu.isShowing()){
                cancelPopu.dismiss();
            }else {
                finish();
            }
        }else {
            if(popupWindowDetailOrder!=null){
                if(popupWindowDetailOrder.isShowing()){
                    popupWindowDetailOrder.dismiss();
                    return;
                }
                finish();
            }
            finish();
        }
    }
}
