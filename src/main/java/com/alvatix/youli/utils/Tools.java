/*
 * Static helpers used across the app's screens: an image loader, screen and network queries, list
 * sizing, cache clearing, a password digest, dial and map intents, image compression and gallery
 * path lookup, QR rendering, and the Alipay and WeChat payment flows. The only shared state is a
 * three-thread pool and a Handler on the main looper. Both the image loader and the Alipay flow do
 * their blocking work off the main thread and post back through that Handler, so every ImageView
 * and Toast call runs on the UI thread. The Alipay flow ends in ShowPayOk, which shows a toast
 * and, for an order payment, opens the Paysucccess screen.
 */
package com.alvatix.youli.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alvatix.youli.R;
import com.alvatix.youli.index.Paysucccess;
import com.alvatix.youli.wxapi.simcpux.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tools {

    /**
     * Shared by every ImageLoaderShow call for the life of the process. At most three downloads
     * run at once and the rest wait in the queue; nothing in this class shuts the pool down.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(3);
    /**
     * Worker threads post their results through this handler so that view updates and toasts run
     * on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 显示网络或本地（file://）图片 */
    public static void ImageLoaderShow(Context context, final String url, final ImageView imageView) {
        // kept under its own key: the screens use the view's plain tag themselves
        imageView.setTag(R.id.image_url, url);
        // The tag is set before this early return, so a blank url still overrides any download
        // already running for this view. That download's result will no longer match the tag and
        // is dropped.
        if (url == null || url.length() == 0) {
            return;
        }
        // Opening and decoding happen on the pool. If either fails, bitmap stays null and the view
        // keeps whatever it showed before.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been bound to another url while this download ran. The
                        // tag check drops stale results, so a view bound to A and then B shows
                        // only B even if A finishes last.
                        if (result != null && url.equals(imageView.getTag(R.id.image_url))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 版本名 */
    public static String getVersion(Context context) {
        try {
            // The versionName comes from the installed package's info. It is an empty string when
            // the lookup of our own package name fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline. A network that exists but
        // is not yet connected also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the truncating cast rounds to the nearest pixel. At density 1.5, 10 dp
        // gives 15.0 + 0.5, which becomes 15, and 3 dp gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 小数点的位置，没有时为 -1 */
    public static int getIndex(String value) {
        // For "12.50" this returns 2. Null and strings without a dot give -1, so callers can test
        // for >= 0 before splitting.
        return value == null ? -1 : value.indexOf('.');
    }

    /** ScrollView 中的 ListView 按全部行设高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured no wider than the list's current width, and with an unspecified height
        // so that each row reports its full wrapped height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh view for every row, so
            // measuring leaves the list's own row views alone. The cost grows with the adapter
            // count.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n-1 divider heights. For example, 4 rows
        // of 50 px with 2 px dividers give 200 + 3*2 = 206. For an empty adapter, max keeps the
        // divider term at 0 instead of negative.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** 清除缓存：删除应用内部与外部缓存目录里的文件 */
    public static void clearCache(Context context) {
        // Either directory may be null, for example when external storage is unavailable;
        // deleteContents ignores a null dir. The two directories themselves are kept and only
        // their contents are removed.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file, which ends the recursion there. A directory's
        // children are emptied first because File.delete does not remove a non-empty directory.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /** 评分文字转星数：未评分（空或非数字）为 0 */
    public static float grade(String grade) {
        // Float.valueOf throws for non-numeric text and for null, and both cases map to 0 stars.
        // "4.5" gives 4.5.
        try {
            return Float.valueOf(grade);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 本地保存的密码摘要：手机号加密码的 SHA-256，不保存明文 */
    public static String passHash(String phone, String pass) {
        try {
            // The phone number and the password are joined with a colon and hashed together, so
            // two users with the same password store different digests. The same phone and
            // password always give the same 64-character lowercase hex string.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((phone + ":" + pass).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero and prints a negative byte as its unsigned value, so
                // each of the 32 bytes becomes exactly two hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are both required on every Java platform, so the checked
            // exceptions are rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        }
    }

    /** 拨打客服电话 */
    public static void Call(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in. It needs no call permission; the
        // user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK allows this to start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token identifies the window whose keyboard is hidden, so any view in
        // that window will do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 百度地图导航：从当前位置到商家 */
    public static void BaiDuNavigation(Context context, String latitude, String longitude, String destName,
            String latitude2, String longitude2, String city, String address) {
        // The origin is the given first coordinate pair labelled with address, and the destination
        // is the second pair labelled with destName. The labels and the city are URL-encoded,
        // while the coordinates are inserted as given, e.g. "30.27,120.15".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=name:"
                + Uri.encode(address) + "|latlng:" + latitude + "," + longitude + "&destination=name:"
                + Uri.encode(destName) + "|latlng:" + latitude2 + "," + longitude2 + "&region="
                + Uri.encode(city) + "&mode=driving"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the baidumap scheme. The user sees a message
            // instead of the app crashing.
            showToast("您尚未安装百度地图", context);
        }
    }

    /** 压缩图片到 destPath，返回压缩后的路径 */
    public static String compressImage(String srcPath, String destPath, int quality) {
        // decodeFile returns null for a missing or non-image file. In that case the source path is
        // returned unchanged, so the caller can still use it.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return srcPath;
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            // The image is always re-encoded as JPEG at full resolution, whatever the source
            // format. Only quality, from 0 to 100, reduces the size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
            // When writing fails, the caller gets srcPath back and never destPath.
            return srcPath;
        }
    }

    /** 相册返回的 Uri 转文件路径 */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] args = null;
        // A document uri from the system picker has an id of the form type:number. The part after
        // the last colon is used as the row id in external images. Content uris that are not
        // document uris are queried as they are.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[] { split[split.length - 1] };
        }
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns null when no row matches. The finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 生成二维码 */
    public static Bitmap createQRImage(String content) {
        // The code is 300 by 300 pixels, and each BitMatrix cell becomes one black or white pixel.
        int size = 300;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are filled row by row: (x, y) goes to index y*300 + x, so (2, 1)
                    // lands at 302.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when encoding throws, for example for empty content.
            return null;
        }
    }

    /** 支付结果：type 为 1（支付成功）时提示后进入支付成功页，为 0 时只提示 */
    public static void ShowPayOk(Activity activity, String msg, int type) {
        showToast(msg, activity);
        // Only type 1 opens the success screen; any other value just shows the message.
        if (type == 1) {
            activity.startActivity(new Intent(activity, Paysucccess.class));
        }
    }

    /** 支付结果：只提示 */
    public static void ShowPayOk(Activity activity, String msg) {
        showToast(msg, activity);
    }

    /** 支付宝支付（payInfo 为服务器签好的订单串），成功后进入支付成功页 */
    public static void app_alipay(String payInfo, Activity activity, int type) {
        // Passing a null title makes alipay take the order branch, which shows a toast and opens
        // Paysucccess.
        alipay(payInfo, activity, null);
    }

    /** 支付宝支付（合伙人），成功后提示“支付成功，您已是”+title */
    public static void app_alipay(String payInfo, Activity activity, String title) {
        // A non-null title takes the partner branch, which only shows a toast naming the title.
        alipay(payInfo, activity, title);
    }

    /** payV2 会阻塞，放到子线程；结果回到主线程处理 */
    private static void alipay(final String payInfo, final Activity activity, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultStatus decides the outcome. 9000 goes to the success path and
                        // 6001 to the cancel toast. Anything else, including a missing status,
                        // gives the failure toast.
                        String resultStatus = result.get("resultStatus");
                        if ("9000".equals(resultStatus)) {
                            if (title == null) {
                                ShowPayOk(activity, "支付成功", 1);
                            } else {
                                ShowPayOk(activity, "支付成功，您已是" + title);
                            }
                        } else if ("6001".equals(resultStatus)) {
                            showToast("支付已取消", activity);
                        } else {
                            showToast("支付失败", activity);
                        }
                    }
                });
            }
        }).start();
    }

    /** 微信支付：payJson 为服务器返回的 appid、partnerid、prepayid、noncestr、timestamp、package、sign */
    public static void app_wxpay(String payJson, Activity activity) {
        PayReq req = new PayReq();
        try {
            // All seven fields are required. getString throws when any of them is missing, which
            // ends the method with a failure toast before the WeChat API is created.
            JSONObject json = new JSONObject(payJson);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("支付失败", activity);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
        // Without the client installed, the request is never sent and the user is told why.
        if (!api.isWXAppInstalled()) {
            showToast("您还未安装微信客户端", activity);
            return;
        }
        // registerApp is called with the same APP_ID before sendReq.
        api.registerApp(Constants.APP_ID);
        api.sendReq(req);
    }
}
