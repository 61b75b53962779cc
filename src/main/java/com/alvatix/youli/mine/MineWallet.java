/*
 * Shows the wallet balance, profile and a paged list of wallet records, with buttons that open the
 * recharge and withdrawal screens. onResume fetches the profile through GetUserInfo and restarts
 * the record list from page 1 through GetUserFee; both are asynchronous POSTs whose handlers
 * update the views. The activity and the adapter share dateList, which responses append to, and
 * page, which pull-up advances and failures roll back. Coming back from either child screen runs
 * onResume, so the balance and list are reloaded.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.UserFeeBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.RoundImageView;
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
 * 我的钱包
 */
public class MineWallet extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    ListView listview;
    MyAdapter adapter;
    @ViewInject(R.id.tv_fee)
    TextView tv_fee;
    @ViewInject(R.id.img_head)
    RoundImageView img_head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    int page = 1;
    /**
     * Records gathered across pages; the adapter reads this same instance.
     */
    ArrayList<UserFeeBean> dateList = new ArrayList<>();

    public MineWallet() {
        activity = this;
        HY_R_layout_id = R.layout.mine_wallet;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {

        refreahview.setPullDownEnable(true);
        // Load-more stays off until a response reports that more pages exist.
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        listview = (ListView) refreahview.getPullableView();
        listview.setDividerHeight(0);
        adapter = new MyAdapter(activity, dateList);
        listview.setAdapter(adapter);
    }


    @OnClick(R.id.btn_get_out)
    void tv2(View v) {
        // Withdrawal goes straight to ShareCoinWithdrawal, with no confirmation dialog, passing
        // from 1 and the balance text currently shown.
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("fee", tv_fee.getText().toString());
        mStartActivityForResult(ShareCoinWithdrawal.class, 1, bundle);
    }

    @OnClick(R.id.btn_charge)
    void tv1(View v) {
        // Recharge receives only the balance text shown, with no from value.
        Bundle bundle = new Bundle();
        bundle.putString("fee", tv_fee.getText().toString());
        mStartActivityForResult(AccountRecharge.class, 1, bundle);

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile and records are requested side by side; the list is cleared first so the first
        // page replaces the old rows instead of following them.
        GetUserInfo();
        page = 1;
        dateList.clear();
        adapter.notifyDataSetChanged();
        GetUserFee();
    }

    private void GetUserFee() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("page", page + "");
        map.put("actiontype", "0");
        // feetype "2" is the only request field that differs from the share-coin screen's
        // GetUserFee, which sends "1".
        map.put("feetype", "2");
        map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
        // The whole map is encrypted into the content field; only versioncode and terminalType go
        // as plain parameters.
        String s = AESUtil.Ase(map);
        params.add("content", s);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetUserFee----http://203.0.113.10:8401/ApiV2/Interface/GetUserFee?" + params);
        client.post(AppConfig.URL + "GetUserFee?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String s = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(s);
                    System.out.println(">>" + s);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // Pull-up is enabled exactly when hasNext is anything other than "0".
                            if (json.getString("hasNext").equals("0")) {
                                refreahview.setPullUpEnable(false);
                            } else {
                                refreahview.setPullUpEnable(true);
                            }
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<UserFeeBean>>() {
                            }.getType();
                            ArrayList<UserFeeBean> list = gson.fromJson(json.getString("result"), type);
                            // The new page is appended after the pages already loaded.
                            dateList.addAll(list);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A decrypt or parse error after a load-more rolls page back by one, for
                    // example from 4 to 3, so the failed page is requested again on the next
                    // pull-up; page 1 stays 1.
                    if (page > 1) page--;
                }

                dismissLoading();
                // Both indicators are ended because either gesture may have started this request.
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure gets the same page rollback.
                if (page > 1) page--;
                showToast("服务器繁忙", activity);
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
    }

    /**
     * Fetches the nickname, avatar and balance for the header.
     */
    private void GetUserInfo() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
        String s = AESUtil.Ase(map);
        params.add("content", s);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?" + params);
        client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String s = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(s);
                    System.out.println(">>" + s);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:

                            JSONObject jsonObject = json.getJSONObject("result");
                            // Unlike the share-coin screen, which shows gold, this balance comes
                            // from remainfee; it is the text the recharge and withdrawal buttons
                            // pass on.
                            tv_fee.setText(jsonObject.getString("remainfee"));

                            Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"), img_head);

                            tv_name.setText(jsonObject.getString("nickname"));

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down clears the rows and reloads from page 1.
        page = 1;
        dateList.clear();
        adapter.notifyDataSetChanged();
        GetUserFee();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is advanced before the request so that GetUserFee sends the next page number.
        page++;
        GetUserFee();
    }

    /**
     * Binds records to item_mine_wallet rows; unlike the share-coin list, these rows have no click
     * handling.
     */
    class MyAdapter extends BaseAdapter {

        Activity activity;
        ArrayList<UserFeeBean> list;

        public MyAdapter(Activity activity, ArrayList<UserFeeBean> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {

            HoldView holdView;
            // Child views are found once per inflated row and reused later through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_wallet, null);
                holdView = new HoldView();
                holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
                holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            // Every bind rewrites all three texts, so a recycled row never keeps the previous
            // record's values.
            holdView.tv_fee.setText(list.get(position).getFee());
            holdView.tv_title.setText(list.get(position).getTitle());
            holdView.tv_time.setText(list.get(position).getCreatetime());
            return convertView;
        }

        class HoldView {

            TextView tv_title, tv_time, tv_fee;
        }
    }

}
