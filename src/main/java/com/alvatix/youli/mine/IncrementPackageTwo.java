/*
 * Shows the signed-in user's avatar, nickname and a score passed in by the caller, above the score
 * history list. HY_init fills these header views from MySharedPreference and the "score" intent
 * extra. It then binds IncrementRecordAdapter to dateList and sends one encrypted history request,
 * whose callback appends the rows. IncrementPackageOne starts this activity with that extra; if
 * the extra is absent, getStringExtra returns null.
 */
package com.alvatix.youli.mine;

import android.widget.ImageView;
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

public class IncrementPackageTwo extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {
    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    ListView listview;
    IncrementRecordAdapter adapter;
    @ViewInject(R.id.img_head)
    ImageView img_head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_fee)
    TextView tv_fee;
    /**
     * Sent as pageNo. It stays at 1, so only the first 10 records are requested.
     */
    int page = 1;

    /**
     * The adapter receives this list by reference. The response handler appends to it and then
     * notifies the adapter.
     */
    List<ScoreHistoryListBean> dateList = new ArrayList<ScoreHistoryListBean>();

    public IncrementPackageTwo() {
        activity = this;
        HY_R_layout_id = R.layout.activity_increment_package_two;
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
        // Pull-up loading is off; only pull-down is offered.
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        // The pullable child must be a ListView, or this cast throws ClassCastException.
        listview = (ListView) refreahview.getPullableView();
        adapter = new IncrementRecordAdapter(activity, dateList);
        listview.setAdapter(adapter);

        // The avatar URL and nickname come from stored preferences, with empty-string defaults
        // when they are absent. Tools.ImageLoaderShow loads the avatar into img_head.
        Tools.ImageLoaderShow(activity, MySharedPreference.get("headimgurl", "", activity), img_head);
        tv_name.setText(MySharedPreference.get("nickname", "", activity));
        // The caller's extra is shown as it is, without any request. This value is set only here,
        // so it does not change while the screen stays open.
        tv_fee.setText(getIntent().getStringExtra("score"));
        GetUserMotorScoreHistoryList();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * Closes both indicators at once with SUCCEED. No reload happens, so the rows stay as they
     * are.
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
     * The request matches IncrementPackageOne's history call: an encrypted map of pageNo, pageSize
     * and logintoken, plus plain versioncode and terminalType. Here a missing userid sends "-1".
     */
    private void GetUserMotorScoreHistoryList() {

        showLoading();
        // 创建访问服务器，发出请求的 client 对象
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", page);
        map.put("pageSize", "10");
        map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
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
                    // The body is decrypted before parsing. Any failure in decryption, parsing or
                    // key lookup goes to the catch, and dateList is not changed.
                    String decrypt = AESUtil.decrypt(arg2);
                    json = new JSONObject(decrypt);
                    System.out.println(">>" + decrypt);
                    int status = json.getInt("status");
                    // A status of 0 means "result" is a JSON array of ScoreHistoryListBean rows.
                    // Any other status shows "result" as a toast.
                    switch (status) {
                        case 0:
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ScoreHistoryListBean>>() {
                            }.getType();
                            ArrayList<ScoreHistoryListBean> list = gson.fromJson(json.getString("result"), type);
                            // Rows are appended rather than replacing the list, and
                            // notifyDataSetChanged redraws the list with them.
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

                // Runs after every HTTP success, whether parsing worked or not, so the loading
                // dialog and both indicators always close.
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);

            }

            // On a network or HTTP error, the busy toast is shown and the indicators are closed.
            // The list keeps what it held.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Tools.showToast("服务器繁忙", activity);
                dismissLoading();
                refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });

    }
}
