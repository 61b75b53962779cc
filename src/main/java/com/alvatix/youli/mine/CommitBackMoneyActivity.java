/*
 * Collects a refund request for one order. The user picks a refund method and a reason, enters an
 * amount capped by the "fee" extra, adds a description and attaches up to three photos. Refund
 * reasons are fetched from the server at start and shown in a popup list. The method is chosen in
 * a second popup, unless "from" is 0, which fixes it to refund only. For refund only (type 2) the
 * photos are uploaded one by one on a worker thread, each reply coming back through a handler that
 * advances index and collects server URLs, and after the last one the refund is posted. For return
 * and refund (type 1) the form is handed to BackMoneyLogistics, and an OK result from it closes
 * this screen as well.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.RefundReasondType;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MyGridView;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 退款申请
 */
public class CommitBackMoneyActivity extends HY_BaseEasyActivity implements OnClickListener {

    /**
     * Refund amount text; on submit it is parsed with Double.valueOf and must not exceed fee.
     */
    @ViewInject(R.id.ed_fee)
    EditText ed_fee;
    @ViewInject(R.id.tv_fee)
    TextView tv_fee;
    @ViewInject(R.id.ed_content)
    TextView ed_content;
    @ViewInject(R.id.gridview)
    MyGridView gridview;

    TextView tvMethod;
    TextView tvReason;
    /**
     * Both icons are looked up each time the method popup is built, so they always belong to the
     * most recently created popup.
     */
    ImageView ivMethod1;
    ImageView ivMethod2;

    /**
     * -1 means no method chosen yet; 1 is return and refund, which goes on to the logistics
     * screen; 2 is refund only, which is submitted from this screen.
     */
    int refundtype = -1;
    int from = 0;// 0时只能选仅退款不能选择退货退款

    /**
     * popupWindow holds the reason list and popw1 the method choice; both are rebuilt every time
     * they are opened.
     */
    PopupWindow popupWindow;
    PopupWindow popw1;

    ListView listview;

    MyAdapter adapter;

    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * PHOTOZOOM and PHOTOHRAPH are the request codes that onActivityResult uses to tell a gallery
     * pick from a camera shot.
     */
    public static final int PHOTOZOOM = 2;
    public static final int PHOTOHRAPH = 4;
    PopupWindow photoPow;
    /**
     * Holds the path of the latest image; takePhoto points it at a new cache file before launching
     * the camera, and onActivityResult overwrites it with the final path.
     */
    private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
    public static final int NONE = 0;
    /**
     * Local paths of the attached photos in upload order; adapter3 holds this same list instance,
     * so changes here appear in the grid after notifyDataSetChanged.
     */
    List<String> photoList = new ArrayList<>();

    /**
     * Parsed from the "fee" extra and used both as the upper bound of the amount and in the hint
     * text.
     */
    double fee = 0;// 最多退款金额

    /**
     * Position in dateList of the chosen reason, -1 while none is chosen; it is set only by a row
     * click in MyAdapter.
     */
    int selectIndex = -1;

    MyAdapter3 adapter3;

    /**
     * Refund reasons from the server; a successful load replaces the whole list, so only adapters
     * built afterwards see the new entries.
     */
    List<RefundReasondType> dateList = new ArrayList<>();


    /**
     * Gives the base activity this instance and the layout resource id to use for the screen.
     */
    public CommitBackMoneyActivity() {
        super();
        activity = this;
        HY_R_layout_id = R.layout.activity_commit_back_money;
    }


    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    /**
     * Binds the form views, reads the "from" and "fee" extras, wires the submit checks, starts the
     * reason fetch and attaches the photo grid.
     */
    @Override
    protected void HY_init() {
        LinearLayout llMethod = (LinearLayout) findViewById(R.id.ll_method);
        LinearLayout llReason = (LinearLayout) findViewById(R.id.ll_reason);

        Button back_money = (Button) findViewById(R.id.back_money);

        tvMethod = (TextView) findViewById(R.id.tv_method);
        tvReason = (TextView) findViewById(R.id.tv_reason);

        llMethod.setOnClickListener(this);
        llReason.setOnClickListener(this);

        from = getIntent().getIntExtra("from", 0);
        // The "fee" extra must be a numeric string, because Double.valueOf throws on null or
        // non-numeric text.
        fee = Double.valueOf(getIntent().getStringExtra("fee"));

        // With from 0 the method is preset to refund only, and onClick ignores taps on ll_method,
        // so it cannot be changed.
        if (from == 0) {
            refundtype = 2;
            tvMethod.setText("仅退款");
        }

        back_money.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing one shows its toast. For example,
                // with fee 30 an amount of "50" is rejected, while "30" passes because the test is
                // strictly greater than.
                if (refundtype == -1) {
                    showToast("请选择申请退款", activity);
                } else if (selectIndex == -1) {
                    showToast("请选择退款原因", activity);
                } else if (ed_fee.getText().toString().equals("")) {
                    showToast("请输入退款金额", activity);
                } else if (Double.valueOf(ed_fee.getText().toString()) > fee) {
                    showToast("输入的退款金额超出最多的退款金额", activity);
                } else {
                    if (refundtype == 2) {
                        CommitBackMoneyActivity.this.showLoading();
                        // 清除上次提交残留的图片地址
                        urlList.clear();
                        if (photoList != null && photoList.size() > 0) {
                            // Restarting at index 0 makes the upload chain begin with the first
                            // photo; message 0 on handler launches MyThreadp for photoList[index].
                            index = 0;
                            handler.sendEmptyMessage(0);
                        } else {
                            RefundUserMallOrder();
                        }
                    } else {
                        // Return and refund does not upload anything here: the photos go on as a
                        // JSON array of local paths, and request code 12 lets onActivityResult
                        // close this screen when that flow ends with OK.
                        Intent intent = new Intent(activity, BackMoneyLogistics.class);
                        intent.putExtra("orderid", getIntent().getStringExtra("orderid"));
                        intent.putExtra("refundtype", refundtype);
                        intent.putExtra("reasondtype", dateList.get(selectIndex).getReasontypeid());
                        intent.putExtra("refundmoney", ed_fee.getText().toString());
                        intent.putExtra("refunddesc", ed_content.getText().toString());
                        intent.putExtra("refundimages", new Gson().toJson(photoList));
                        startActivityForResult(intent, 12);
                    }
                }
            }
        });

        // The fetch is asynchronous, so the reason popup shows an empty list until dateList has
        // been replaced.
        GetRefundReasondType();

        // The grid adapter is given photoList itself rather than a copy, so the add and delete
        // paths only need to notify it.
        adapter3 = new MyAdapter3(activity, photoList);
        gridview.setAdapter(adapter3);

        // fee is concatenated as a double, so a fee of 30 shows as "最多30.0元".
        tv_fee.setText("最多" + fee + "元");
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }


    /**
     * Handles the two rows of the main layout and the ll_one and ll_two rows inside the method
     * popup, which showPopuWindowOne registers with this same listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_method:
                if (from != 0) {
                    showPopuWindowOne(R.layout.back_money_method, v);
                }
                break;

            case R.id.ll_reason:
                showPopuWindow(R.layout.back_money_reason, v);
                break;

            case R.id.ll_one:
                // The row only acts while its popup is showing; choosing it sets type 1 and swaps
                // the check icons in that popup.
                if (popw1.isShowing()) {
                    popw1.dismiss();

                    tvMethod.setText("退货退款");
                    refundtype = 1;

                    ivMethod1.setImageResource(R.drawable.red_choose);
                    ivMethod2.setImageResource(R.drawable.white_choose);
                }
                break;

            case R.id.ll_two:
                // Choosing this row sets type 2 (refund only) and marks the second icon as
                // selected.
                if (popw1.isShowing()) {
                    popw1.dismiss();
                    tvMethod.setText("仅退款");
                    refundtype = 2;

                    ivMethod1.setImageResource(R.drawable.white_choose);
                    ivMethod2.setImageResource(R.drawable.red_choose);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Posts an empty parameter map through AESUtil.Ase as the single "content" field. Status 0
     * parses "result" as a JSON array into dateList, any other status shows the server's "result"
     * text, and decrypt or parse errors are only printed; the loading indicator is dismissed on
     * every path.
     */
    private void GetRefundReasondType() {
        CommitBackMoneyActivity.this.showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();


        Map<String, Object> map = new HashMap<String, Object>();

        String content = AESUtil.Ase(map);
        params.add("content", content);
        System.out.println("---GetRefundReasondType----http://203.0.113.32:8401/ApiV2/Interface/GetRefundReasondType?" + params);

        client.post(AppConfig.URL + "GetRefundReasondType?", params, new AsyncHttpResponseHandler() {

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
                            Type type = new TypeToken<ArrayList<RefundReasondType>>() {
                            }.getType();
                            // Replaces the list reference instead of filling it, so a MyAdapter
                            // created before this point keeps the old list.
                            dateList = gson.fromJson(json.getString("result"), type);
                            break;

                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommitBackMoneyActivity.this.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙", activity);
                CommitBackMoneyActivity.this.dismissLoading();
            }
        });

    }

    /**
     * Inflates a fresh layout on each call, so the check icons start from the layout's defaults
     * rather than the last choice. Row taps are routed to this activity's onClick, and a tap on
     * the lay background closes the popup.
     */
    public void showPopuWindowOne(int layoutId, View v) {

        View contentView = getLayoutInflater().inflate(layoutId, null);

        LinearLayout llOne = (LinearLayout) contentView.findViewById(R.id.ll_one);
        LinearLayout llTwo = (LinearLayout) contentView.findViewById(R.id.ll_two);

        llOne.setOnClickListener(this);
        llTwo.setOnClickListener(this);

        contentView.findViewById(R.id.lay).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popw1.dismiss();
            }
        });

        ivMethod1 = (ImageView) contentView.findViewById(R.id.iv_method1);
        ivMethod2 = (ImageView) contentView.findViewById(R.id.iv_method2);

        // The fourth argument makes the popup focusable, so it takes key events such as back.
        popw1 = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popw1.setOutsideTouchable(true);

        // A background drawable is set so that touches outside the content can close the popup.
        popw1.setBackgroundDrawable(new ColorDrawable(0x44000000));

        popw1.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    /**
     * Builds a new MyAdapter over the current dateList on every open, so reasons loaded after an
     * earlier open appear the next time.
     */
    public void showPopuWindow(int layoutId, View v) {

        View contentView = getLayoutInflater().inflate(layoutId, null);

        listview = (ListView) contentView.findViewById(R.id.listview);

        adapter = new MyAdapter(dateList);
        listview.setAdapter(adapter);

        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x44000000));

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    /**
     * Grid of attached photos followed by an add tile; it holds at most three photos.
     */
    class MyAdapter3 extends BaseAdapter {
        Activity activity;
        List<String> list;

        public MyAdapter3(Activity activity, List<String> list) {
            this.activity = activity;
            this.list = list;
        }

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Below three photos one extra cell is reserved for the add tile. With 2 photos there
            // are 3 cells (positions 0 and 1 are photos, 2 is the add tile); with 3 photos there
            // are 3 cells and no add tile.
            return list.size() == 3 ? list.size() : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo_two, null);
                holdView = new HoldView();
                holdView.lay = (LinearLayout) convertView.findViewById(R.id.lay);
                holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holdView.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
                holdView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }


            android.view.ViewGroup.LayoutParams params = holdView.rel.getLayoutParams();
            // Each cell is a square of (screen width minus 60dp) / 3, so three fit in a row. On a
            // 1080px screen at density 3 that is (1080 - 180) / 3 = 300px.
            params.width = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 60)) / 3;
            params.height = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 60)) / 3;
            holdView.rel.setLayoutParams(params);

            // Every part is hidden first because recycled views may still show the state of a
            // different position.
            holdView.iv1.setVisibility(View.GONE);
            holdView.lay.setVisibility(View.GONE);
            holdView.iv_delete.setVisibility(View.GONE);


            // Positions inside the list show a photo and its delete button; the single position
            // past the end shows the add tile.
            if (position < list.size()) {
                holdView.iv_delete.setVisibility(View.VISIBLE);
                holdView.iv1.setVisibility(View.VISIBLE);

                Tools.ImageLoaderShow(activity, "file:///" + list.get(position), holdView.iv1);
            } else {
                holdView.lay.setVisibility(View.VISIBLE);
            }


            // Removes by the position captured for this cell from photoList, which is the same
            // list this adapter displays, then redraws the grid.
            holdView.iv_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoList.remove(position);
                    notifyDataSetChanged();
                }
            });

            // The photo source popup is created once, on the first tap, and reused for later taps.
            holdView.lay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (photoPow == null) {
                        initPopw(v);
                    }
                    photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            });


            return convertView;
        }

        class HoldView {
            LinearLayout lay;
            ImageView iv1;
            RelativeLayout rel;
            ImageView iv_delete;
        }

    }

    /**
     * Lists the refund reasons with a check icon. Clicking a row stores its position in
     * selectIndex, shows its name in tvReason, redraws the icons and closes the popup.
     */
    class MyAdapter extends BaseAdapter {

        List<RefundReasondType> list;

        public MyAdapter(List<RefundReasondType> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_refund_type, null);
                holdView = new HoldView();

                holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holdView.tv1 = (TextView) convertView.findViewById(R.id.tv1);

                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            holdView.tv1.setText(list.get(position).getReasontypename());

            // Only the row that matches selectIndex gets the selected icon, so reopening the popup
            // shows the earlier choice.
            if (selectIndex == position) {
                holdView.iv1.setImageResource(R.drawable.red_choose);
            } else {
                holdView.iv1.setImageResource(R.drawable.white_choose);
            }

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectIndex = position;

                    tvReason.setText(list.get(selectIndex).getReasontypename());

                    notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });

            return convertView;
        }

        class HoldView {
            ImageView iv1;
            TextView tv1;
        }

    }

    /**
     * Builds the bottom photo menu with take, select and cancel; every option dismisses the popup
     * before acting.
     */
    void initPopw(final View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
        view.findViewById(R.id.lay).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPow.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPow.dismiss();
            }
        });
        view.findViewById(R.id.tv_take).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPow.dismiss();
                takePhoto();
            }
        });
        view.findViewById(R.id.tv_select).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPow.dismiss();
                getPhoto();
            }
        });

        photoPow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        photoPow.setOutsideTouchable(true);
        // The empty background drawable together with focusable lets an outside touch or back
        // close the menu.
        photoPow.setBackgroundDrawable(new BitmapDrawable());
        photoPow.setFocusable(true);
    }


    /**
     * 相册
     */
    private void getPhoto() {
        // The picked image comes back in onActivityResult under PHOTOZOOM.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTOZOOM);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The camera writes the full image into a new cache file named after the current
        // milliseconds, and tmpImage keeps that path for onActivityResult. Without mounted
        // external storage it only shows a toast and does not launch the camera.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String imgCacheDir = getExternalCacheDir(getApplicationContext());
            String name = "" + System.currentTimeMillis();
            tmpImage = imgCacheDir + File.separator + name + ".jpg";
            File file = new File(tmpImage);
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(intent, PHOTOHRAPH);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled pick or shot adds nothing to the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTOZOOM) {
                if (data != null) {
                    Uri uri = data.getData();
                    // Resolves the content URI into a file path, which the worker thread later
                    // uploads as a file.
                    tmpImage = Tools.getImageAbsolutePath(activity, uri);
                    photoList.add(tmpImage);
                    adapter3.notifyDataSetChanged();
                }
            } else if (requestCode == PHOTOHRAPH) {
                String imgCacheDir = getExternalCacheDir(getApplicationContext());
                // The camera file is compressed into a second cache file, and the path returned by
                // Tools.compressImage is the one that gets attached.
                String tmpImage1 = imgCacheDir + File.separator + System.currentTimeMillis() + ".jpg";
                tmpImage = Tools.compressImage(tmpImage, tmpImage1, 100);

                photoList.add(tmpImage);
                adapter3.notifyDataSetChanged();
            } else if (requestCode == 12) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Returns the path of the app's external cache directory, or null when
     * Context.getExternalCacheDir gives no directory.
     */
    public String getExternalCacheDir(Context context) {
        String dir = null;
        File file = context.getExternalCacheDir();
        if (file != null) {
            dir = file.getPath();
        }
        return dir;
    }

    /**
     * Position in photoList of the photo now being uploaded; it is reset to -1 when an upload
     * fails.
     */
    int index = -1;

    /**
     * Runs the upload chain on the thread that created it: message 0 starts a worker for
     * photoList[index], and message 1 submits the refund once every photo has a URL.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    MyThreadp mp = new MyThreadp();
                    new Thread(mp).start();
                    break;
                case 1:

                    RefundUserMallOrder();
                    break;
            }
        }
    };

    /**
     * Carries each upload reply from the worker thread back to the thread that created it, where
     * jsonDecodep updates the lists and views.
     */
    private MyHandlerp myHandlerp = new MyHandlerp();

    class MyHandlerp extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String jsonString = (String) msg.obj;

                jsonDecodep(jsonString);
            }
        }

    }

    /**
     * Waits one second, uploads photoList[index] synchronously with post, and hands back the raw
     * reply. Any exception sends an empty string instead, which then fails JSON parsing in
     * jsonDecodep and ends the chain with the upload failure toast.
     */
    class MyThreadp implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(1000);

                String file = photoList.get(index);
                String path = AppConfig.URL + "UploadTheImages?pictype=2";
                System.out.println(">>" + path);

                String jsonString = post(file, path);
                myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));// 用于子线程与主线程通信
            } catch (Exception e) {
                e.printStackTrace();
                // 网络错误交给主线程，按上传失败提示
                myHandlerp.sendMessage(myHandlerp.obtainMessage(0, ""));
            }
        }
    }

    /**
     * Status 0 stores "imgurlforsubmit" and moves to the next photo. With 2 photos: first reply
     * sets index 1 with 1 URL, and 1 < 2 uploads again; second reply sets index 2 with 2 URLs, and
     * 2 < 2 fails, so message 1 submits. Any other status or a parse error stops the chain and
     * hides loading; pressing submit again clears urlList and restarts from the first photo.
     */
    private void jsonDecodep(String jsonString) {

        try {
            System.out.println(">>>>json>>>>" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt("status");
            switch (code) {
                case 0:
                    index++;

                    urlList.add(jsonObject.getString("imgurlforsubmit"));
                    if (index < photoList.size()) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    break;

                default:
                    dismissLoading();
                    Tools.showToast(jsonObject.getString("result"), activity);
                    index = -1;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("上传图片失败，请重新上传", activity);
            index = -1;
            dismissLoading();
        }
    }

    /**
     * Server URLs of the uploaded photos in upload order; each refund-only submit clears it first.
     */
    List<String> urlList = new ArrayList<>();

    /**
     * Joins the uploaded URLs with commas, so ["a","b"] becomes "a,b" and no photos give "". This
     * path always sends refundtype "2" with empty logistics fields; status 0 sets OK and closes
     * the screen.
     */
    private void RefundUserMallOrder() {

        String images = "";
        if (urlList != null && urlList.size() > 0) {
            images = urlList.get(0);
            for (int i = 1; i < urlList.size(); i++) {
                images = images + "," + urlList.get(i);
            }
        }


        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("orderid", getIntent().getStringExtra("orderid"));
        // The login token is read from the "userid" preference, with "-1" when it is not set.
        map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
        map.put("refundtype", "2");
        // The submit checks made sure selectIndex is not -1 before this request can run.
        map.put("reasondtype", dateList.get(selectIndex).getReasontypeid());
        map.put("refundmoney", ed_fee.getText().toString());
        map.put("refunddesc", ed_content.getText().toString());
        map.put("logisticsnumber", "");
        map.put("logisticsname", "");
        map.put("refundimages", images);

        String content = AESUtil.Ase(map);
        params.add("content", content);
        System.out.println("---RefundUserMallOrder----http://203.0.113.32:8401/ApiV2/Interface/RefundUserMallOrder?" + params);

        client.post(AppConfig.URL + "RefundUserMallOrder?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:

                            showToast("退货退款成功", activity);
                            setResult(RESULT_OK);
                            finish();
                            break;

                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommitBackMoneyActivity.this.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙", activity);
                CommitBackMoneyActivity.this.dismissLoading();
            }
        });
    }


    // 上传图片文件到指定地址，返回服务器的响应内容
    private String post(String pathToOurFile, String path) throws Exception {
        // Called only from MyThreadp, so this blocking request runs off the main thread. Each call
        // uses a new client that sends the file as a single multipart "img" part and returns the
        // body as UTF-8, or "" when there is no entity.
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        HttpPost httppost = new HttpPost(path);
        File file = new File(pathToOurFile);

        MultipartEntity mpEntity = new MultipartEntity();
        ContentBody cbFile = new FileBody(file);
        mpEntity.addPart("img", cbFile);


        httppost.setEntity(mpEntity);
        HttpResponse response = client.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        String json = "";

        if (resEntity != null) {
            json = EntityUtils.toString(resEntity, "utf-8");
        }
        if (resEntity != null) {
            // The entity is consumed so the connection is released before the connection manager
            // shuts down.
            resEntity.consumeContent();
        }

        client.getConnectionManager().shutdown();

        return json;
    }

}
