/*
 * Shows the user's score summary above a score history list, and links to a detail screen and a
 * withdrawal screen. HY_init starts the summary request, binds IncrementRecordAdapter to dateList,
 * adds an inflated header holding the three summary TextViews, then requests the history list.
 * GetUserMotorScoreDetail writes into those header views and copies MotorScore into xjq. The
 * withdrawal click passes xjq on as "fee". onResume repeats the summary request, so the figures
 * reload whenever the screen comes back to the front.
 */
package com.alvatix.youli.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.bean.ScoreHistoryListBean;
import com.alvatix.youli.mine.adapter.IncrementRecordAdapter;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

public class IncrementPackageOne extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    ListView listview;
    IncrementRecordAdapter adapter;
    /**
     * These views are looked up in the inflated header, not in the activity layout. They stay null
     * until HY_init assigns them, and the summary callback writes to them.
     */
    TextView tv_jrzz, tv_ljzz, tv_jf;
    int page = 1;

    List<ScoreHistoryListBean> dateList = new ArrayList<ScoreHistoryListBean>();
    /**
     * These hold the values from the last successful summary response and are empty strings until
     * then.
     */
    String TodayMotorScore = "";
    String TotalMotorScore = "";
    String MotorScore = "";
    /**
     * Mirrors MotorScore. This is the value lay_tixian sends as "fee"; it is the empty string if
     * no summary has loaded yet.
     */
    String xjq = "";

    public IncrementPackageOne() {
        activity = this;
        HY_R_layout_id = R.layout.activity_increment_package_one;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        // The summary request goes out before the header views below are assigned. Its callback
        // writes to tv_jrzz, tv_ljzz and tv_jf, so those assignments have to be in place by the
        // time the response is handled.
        GetUserMotorScoreDetail();

        refreahview.setPullDownEnable(true);
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        listview = (ListView) refreahview.getPullableView();
        adapter = new IncrementRecordAdapter(activity, dateList);
        listview.setAdapter(adapter);

        // The header is inflated with a null parent and then added to the list before the history
        // request fills the rows beneath it.
        View headView = LayoutInflater.from(activity).inflate(R.layout.head_increment_package_one, null);

        tv_jrzz = (TextView) headView.findViewById(R.id.tv_jrzz);
        tv_ljzz = (TextView) headView.findViewById(R.id.tv_ljzz);
        tv_jf = (TextView) headView.findViewById(R.id.tv_jf);
        // The header takes position 0 of the ListView, so list positions are one higher than the
        // matching dateList indices. For example, dateList index 0 shows at list position 1.
        listview.addHeaderView(headView);
        // A null divider removes the separator line between all rows, including below the header.
        listview.setDivider(null);



        // lay1 sits inside the header. Tapping it opens IncrementPackageTwo and forwards this
        // activity's "Score" extra under the key "score". IncrementPackageTwo shows that value as
        // its fee text.
        headView.findViewById(R.id.lay1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, IncrementPackageTwo.class);
                intent.putExtra("score", getIntent().getStringExtra("Score"));
                startActivity(intent);
            }
        });

        GetUserMotorScoreHistoryList();
    }

    /**
     * The summary is reloaded on every resume, so coming back from another screen such as the
     * withdrawal screen requests fresh figures.
     */
    @Override
    public void onResume() {
        super.onResume();
        GetUserMotorScoreDetail();
    }

    @OnClick(R.id.lay_tixian)
    void lay_tixian(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putString("fee", xjq);
        mStartActivityForResult(ShareCoinWithdrawal.class, 1, bundle);
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * Closes both indicators at once with SUCCEED. No request is sent, so the header and rows keep
     * their current values.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    /**
     * Same request shape as the summary call plus pageNo 1 and pageSize "10". Here logintoken
     * falls back to an empty string, not "-1", when no userid is stored.
     */
    private void GetUserMotorScoreHistoryList() {

        showLoading();
        // 创建访问服务器，发出请求的 client 对象
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", page);
        map.put("pageSize", "10");
        map.put("logintoken", MySharedPreference.get("userid", "", activity));
        String str = AESUtil.Ase(map);
        params.add("content", str);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");

        System.out.println("---GetUserMotorScoreHistoryList----http://203.0.113.10:8401/ApiV2/Interface/GetUserMotorScoreHistoryList?" + params);

        client.post(AppConfig.URL + "GetUserMotorScoreHistoryList", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                JSONObject json;
                try {
                    // A failure in decryption or JSON parsing goes to the catch and leaves
                    // dateList unchanged.
                    String decrypt = AESUtil.decrypt(arg2);
                    json = new JSONObject(decrypt);
                    System.out.println(">>" + decrypt);
                    int status = json.getInt("status");
                    // A status of 0 means "result" is a JSON array of history rows. Any other
                    // status shows "result" as a toast message.
                    switch (status) {
                        case 0:
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ScoreHistoryListBean>>() {
                            }.getType();
                            ArrayList<ScoreHistoryListBean> list = gson.fromJson(json.getString("result"), type);
                            // Rows are appended to the list shared with the adapter.
                            // notifyDataSetChanged then redraws them under the header.
                            dateList.addAll(list);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            Tools.showToast(json.getString("result"), activity);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every HTTP success, parsed or not, and closes the loading dialog and
                // both pull indicators.
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);

            }

            // On a network or HTTP error, the busy toast is shown and the same indicators are
            // closed, leaving dateList as it was.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Tools.showToast("服务器繁忙", activity);
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });

    }

    /**
     * 获取用户回馈金额详情
     * <p/>
     * TodayMotorScore： 今日赚出
     * TotalMotorScore：累计赚出
     * MotorScore：可用积分
     */
    private void GetUserMotorScoreDetail() {

        // This request and the history request each call showLoading and dismissLoading
        // themselves. When HY_init starts both, whichever answers first calls dismissLoading while
        // the other is still pending.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        HashMap<String, Object> map = new HashMap<String, Object>();
        // Only logintoken goes into the encrypted map; there are no paging fields. A missing
        // userid sends "-1".
        map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
        String str = AESUtil.Ase(map);
        params.add("content", str);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---GetUserMotorScoreDetail----http://203.0.113.10:8401/ApiV2/Interface/GetUserMotorScoreDetail?" + params);
        client.post(AppConfig.URL + "GetUserMotorScoreDetail", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                JSONObject json;
                try {
                    String decrypt = AESUtil.decrypt(arg2);
                    json = new JSONObject(decrypt);
                    System.out.println(">>" + decrypt);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // Here "result" is an object, not an array. If a key is missing,
                            // getString throws before any setText runs. For example, with
                            // MotorScore absent, TodayMotorScore and TotalMotorScore get the new
                            // values but all three TextViews and xjq keep their old ones.
                            JSONObject resultObj = json.getJSONObject("result");
                            TodayMotorScore = resultObj.getString("TodayMotorScore");
                            TotalMotorScore = resultObj.getString("TotalMotorScore");
                            MotorScore = resultObj.getString("MotorScore");
                            tv_jrzz.setText(TodayMotorScore);
                            tv_ljzz.setText(TotalMotorScore);
                            // xjq copies MotorScore, so the withdrawal click sends the same value
                            // that tv_jf shows.
                            xjq = MotorScore;
                            tv_jf.setText(xjq);
                            break;
                        default:
                            Tools.showToast(json.getString("result"), activity);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the loading dialog is closed here. The pull indicators are left to the
                // history request and the pull callbacks.
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // On failure the header texts and xjq keep their previous values.
                Tools.showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }
}
