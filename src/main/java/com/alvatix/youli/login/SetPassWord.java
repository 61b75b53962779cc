/*
 * Sets the password for either registration or a forgot-password reset, chosen by the "from"
 * extra: 1 means reset, and any other value means registration. btn_ok validates the two password
 * fields, then calls EditForgotPass or Reg. Both post an AES-encrypted map built from the caller's
 * phone and code extras plus the typed password. On status 0 each sets RESULT_OK and finishes,
 * which lets a caller such as RegistActivity close as well.
 */
package com.alvatix.youli.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetPassWord extends HY_BaseEasyActivity {

    @ViewInject(R.id.ed_pass)
    EditText ed_pass;
    @ViewInject(R.id.ed_pass2)
    EditText ed_pass2;
    @ViewInject(R.id.ed_code)
    EditText ed_code;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    /**
     * Visible only in registration mode; only Reg reads ed_code, sending it as reginvitationcode.
     */
    @ViewInject(R.id.lay_code)
    LinearLayout lay_code;




    /**
     * Mode flag read from the Intent in HY_init; 1 selects the reset flow.
     */
    int from=0;

    public SetPassWord() {
        activity = this;
        HY_R_layout_id = R.layout.set_pass;
    }

    @Override
    protected void HY_init() {
        // A missing extra defaults to 0, so the screen falls back to registration mode.
        from=getIntent().getIntExtra("from",0);
        if (from==1){
            tv_title.setText("修改密码");
            lay_code.setVisibility(View.GONE);
        }else {
            tv_title.setText("注册");
            lay_code.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    //提交
    @OnClick(R.id.btn_ok)
    void btn_ok(View v){
        // The checks run in order: empty password, empty confirmation, then mismatch; e.g. "abc"
        // against "abd" gives the mismatch toast. No length or content rule applies.
        if (ed_pass.getText().toString().equals("")) {
            showToast("请输入密码",this.activity);
        }
        else if (ed_pass2.getText().toString().equals("")) {
            showToast("请确认密码",this.activity);
        }
        else if(!ed_pass2.getText().toString().equals(ed_pass.getText().toString())){
            showToast("两次输入的密码不一致",this.activity);
        }
        else {
            // The same form posts to one of two endpoints, depending on the mode chosen in
            // HY_init.
            if (from==1) {
                EditForgotPass();
            } else {
                Reg();
            }
        }
    }




    /**
     * 忘记密码修改密码
     */
    private void EditForgotPass() {
        // Phone and code are not re-entered here; they come from the Intent extras, and a missing
        // extra puts null into the map. The new password is sent under the key newpass, and no
        // invitation code is included.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("phone", getIntent().getStringExtra("phone"));
        map.put("code", getIntent().getStringExtra("code"));
        map.put("newpass", ed_pass.getText().toString());
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---EditForgotPass----http://203.0.113.1:8401/ApiV2/Interface/EditForgotPass?");
        client.post(AppConfig.URL + "EditForgotPass?", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // A decrypt or JSON error only prints a stack trace; dismissLoading
                            // still runs because it sits after the try.
                            String result = AESUtil.decrypt(responseBody);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>"+result);
                            int status = json.getInt("status");
                            switch (status) {
                                // The result Intent carries no data; the caller relies only on
                                // RESULT_OK.
                                case 0:
                                    showToast("修改成功",activity);
                                    Intent i1=new Intent();
                                    setResult(RESULT_OK,i1);
                                    finish();

                                    break;
                                // A server-side rejection shows its message and keeps the screen
                                // open for another try.
                                default:
                                    showToast(json.getString("result"),activity);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }



                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A transport failure gives a generic toast; the screen stays open and the
                        // input is kept.
                        showToast("服务器繁忙",activity);
                        dismissLoading();
                    }


                });
    }


    /**
     * 注册
     */
    private void Reg() {
        // Uses the same request envelope as EditForgotPass, but sends the password as userpwd and
        // adds reginvitationcode.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("phone", getIntent().getStringExtra("phone"));
        map.put("code", getIntent().getStringExtra("code"));
        map.put("userpwd", ed_pass.getText().toString());
        // The invitation code is not validated, so an empty field is sent as an empty string.
        map.put("reginvitationcode", ed_code.getText().toString());
        String content = AESUtil.Ase(map);
        params.add("content", content);
        params.add("versioncode", Tools.getVersion(activity));
        params.add("terminalType", "2");
        System.out.println("---Reg----http://203.0.113.1:8401/ApiV2/Interface/Reg?");
        client.post(AppConfig.URL + "Reg?", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = AESUtil.decrypt(responseBody);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>"+result);
                            int status = json.getInt("status");
                            switch (status) {
                                // Finishing with RESULT_OK here also makes RegistActivity close,
                                // because it started this screen with request code 1.
                                case 0:
                                    showToast("注册成功",activity);
                                    Intent i1=new Intent();
                                    setResult(RESULT_OK,i1);
                                    finish();
                                    break;
                                default:
                                    showToast(json.getString("result"),activity);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }



                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        showToast("服务器繁忙",activity);
                        dismissLoading();
                    }


                });
    }

}
