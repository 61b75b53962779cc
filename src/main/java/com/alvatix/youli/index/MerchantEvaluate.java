/*
 * Shows a shop's comments in a pull-to-refresh list, filtered by one of four tabs. HY_init wires
 * the tabs and the list, sends the first request, and fills the header from intent extras: the
 * grade and the good, ordinary and bad counts. GetShopComment sends the current page and
 * commentstatus, encrypted with AESUtil, and appends the decoded ShopCommentBean rows to the list
 * the adapter displays. Tab clicks and pull-down reset page to 1 and clear the list before
 * requesting again. Pull-up only increments page, so results build up across pages.
 */
package com.alvatix.youli.index;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.adaper.EvaluateAdapter;
import com.alvatix.youli.index.bean.ShopCommentBean;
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
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 商家评价
 */
public class MerchantEvaluate extends HY_BaseEasyActivity implements View.OnClickListener,
        PullToRefreshLayout.OnPullListener {
    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    @ViewInject(R.id.rating)
    RatingBar rating;
    @ViewInject(R.id.tv_level)
    TextView tv_level;

    @ViewInject(R.id.tv_1)
    TextView tv_1;
    @ViewInject(R.id.tv_2)
    TextView tv_2;
    @ViewInject(R.id.tv_3)
    TextView tv_3;
    @ViewInject(R.id.tv_4)
    TextView tv_4;

    @ViewInject(R.id.view1)
    View view1;
    @ViewInject(R.id.view2)
    View view2;
    @ViewInject(R.id.view3)
    View view3;
    @ViewInject(R.id.view4)
    View view4;

    ListView listview;
    EvaluateAdapter adapter;
    /**
     * Filled and cleared in place, and every change is followed by notifyDataSetChanged so the
     * list view redraws.
     */
    List<ShopCommentBean> list = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1. Tab switches and pull-down reset it to 1, and
     * pull-up increments it.
     */
    int page = 1;
    /**
     * Sent as the commentstatus parameter. Only onClick changes it, so a refresh or load-more
     * keeps the current tab's filter.
     */
    int commentstatus = 0;// 评价状态 0 全部,1 好评,2 中评,3 差评

    public MerchantEvaluate() {
        this.activity = this;
        this.HY_R_layout_id = R.layout.activity_merchant_evaluate;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);

        // Pull-up starts disabled and is only enabled once a response reports hasNext other than
        // "0", so load-more cannot fire before the first page arrives.
        refreahview.setPullDownEnable(true);
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        // The layout supplies its own pullable child, and the cast requires it to be a ListView.
        listview = (ListView) refreahview.getPullableView();
        listview.setDividerHeight(0);
        adapter = new EvaluateAdapter(activity, list);
        listview.setAdapter(adapter);

        // The request runs asynchronously, so filling the header after it does not delay the
        // header text.
        GetShopComment();

        tv_level.setText(getIntent().getStringExtra("grade"));
        rating.setRating(Tools.grade(getIntent().getStringExtra("grade")));
        // The "all" tab total is the sum of the three count extras, each parsed as an integer. For
        // example, 5 good, 2 ordinary and 1 bad give 全部(8).
        int all = Integer.valueOf(getIntent().getStringExtra("goodcount"))
                + Integer.valueOf(getIntent().getStringExtra("ordinarycount"))
                + Integer.valueOf(getIntent().getStringExtra("badcount"));
        tv_1.setText("全部("+all +")");
        tv_2.setText("好评("+getIntent().getStringExtra("goodcount")+")");
        tv_3.setText("中评("+getIntent().getStringExtra("ordinarycount")+")");
        tv_4.setText("差评("+getIntent().getStringExtra("badcount")+")");
    }

    /**
     * 商铺评论接口
     */
    private void GetShopComment() {
        // The loading indicator is dismissed again in both onSuccess and onFailure.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Request fields are collected in a map and encrypted by AESUtil.Ase into the single
        // content parameter, while versioncode and terminalType are sent beside it unencrypted.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("page", page + "");
        map.put("commentstatus", commentstatus + "");
        map.put("shopid", getIntent().getStringExtra("shopid"));

        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetShopComment----"
                + "http://203.0.113.10:8401/ApiV2/Interface/GetShopComment" + "?" + params);
        client.post(AppConfig.URL + "GetShopComment" + "?", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        try {
                            // A first-page response replaces the list, and later pages are
                            // appended below the rows already shown.
                            if (page == 1) {
                                list.clear();
                            }

                            // The response body is decrypted before JSON parsing. Status 0 means
                            // success, and any other status shows the server's result text as a
                            // toast.
                            String result = AESUtil.decrypt(arg2);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            int status = json.getInt("status");
                            switch (status) {
                                case 0:
                                    // A hasNext of "0" turns pull-up off and any other value turns
                                    // it on, so loading more is offered only while the server
                                    // reports further pages.
                                    if (json.getString("hasNext").equals("0")) {
                                        refreahview.setPullUpEnable(false);
                                    } else {
                                        refreahview.setPullUpEnable(true);
                                    }
                                    Gson gson = new Gson();
                                    // TypeToken keeps the generic element type, so Gson builds
                                    // ShopCommentBean objects for each entry.
                                    Type type = new TypeToken<ArrayList<ShopCommentBean>>() {
                                    }.getType();
                                    ArrayList<ShopCommentBean> date = gson.fromJson(
                                            json.getString("result"), type);
                                    list.addAll(date);
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    showToast(json.getString("result"), activity);
                                    break;
                            }
                        } catch (Exception e) {
                            // Decryption, parsing and Gson errors are only printed, and control
                            // still reaches the cleanup below.
                            e.printStackTrace();
                        }

                        // Cleanup runs on every success path. It hides the loader and ends both
                        // the refresh and load-more animations, whichever one was active.
                        dismissLoading();
                        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        showToast("服务器繁忙", activity);
                        dismissLoading();
                        // Failures also report SUCCEED to the layout, so both animations end the
                        // same way as on success.
                        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                });
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    public void onClick(View v) {
        // All four tabs are first reset to gray with their underline hidden, and the switch below
        // then highlights only the clicked one.
        tv_1.setTextColor(activity.getResources().getColor(R.color.gray_6));
        view1.setVisibility(View.INVISIBLE);
        tv_2.setTextColor(activity.getResources().getColor(R.color.gray_6));
        view2.setVisibility(View.INVISIBLE);
        tv_3.setTextColor(activity.getResources().getColor(R.color.gray_6));
        view3.setVisibility(View.INVISIBLE);
        tv_4.setTextColor(activity.getResources().getColor(R.color.gray_6));
        view4.setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            case R.id.tv_1:
                commentstatus = 0;
                tv_1.setTextColor(activity.getResources().getColor(
                        R.color.top_color));
                view1.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_2:
                commentstatus = 1;
                tv_2.setTextColor(activity.getResources().getColor(
                        R.color.top_color));
                view2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_3:
                commentstatus = 2;
                tv_3.setTextColor(activity.getResources().getColor(
                        R.color.top_color));
                view3.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_4:
                commentstatus = 3;
                tv_4.setTextColor(activity.getResources().getColor(
                        R.color.top_color));
                view4.setVisibility(View.VISIBLE);
                break;

        }
        // Switching tabs restarts from page 1 with an emptied list, so rows from the old filter
        // are not mixed with the new one.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        GetShopComment();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down reloads the first page of the current filter and empties the list at once, so
        // stale rows vanish before the response arrives.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        GetShopComment();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up asks for the next page, and its response is appended because page is no longer
        // 1.
        page++;
        GetShopComment();
    }

}
