/*
 * Builds a WeChat web-page share request from a ShareBean and sends it to the chosen WeChat scene.
 * shareWX creates the API handle and stops with a toast if WeChat is not installed. It then fills
 * a web-page object with the URL, title, description and thumbnail, tags the request with a
 * timestamp-based transaction id, and maps the ShareType to a session, timeline or favorite scene
 * before calling sendReq.
 */
package com.alvatix.youli.wxapi.func;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alvatix.youli.wxapi.simcpux.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat.
 */
public class HYWXShareFunc {
    /**
     * Replaced by a new handle on every shareWX call, so nothing carries over between shares.
     */
    private static IWXAPI api;

    /**
     * Appends the current millisecond count to the type, so "webpage" gives "webpage" followed by
     * those digits; a null type yields only the digits.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void shareWX(Activity activity, ShareType share_type,
                               ShareBean share_data) {

        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID, true);

        // Checked before anything is built, so no request is prepared when WeChat is absent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "\u60a8\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u5b89\u88c5\u4e4b\u540e\u518d\u5206\u4eab\uff01", Toast.LENGTH_SHORT).show();
            return;
        }


        WXWebpageObject mywww = new WXWebpageObject();
        mywww.webpageUrl = share_data.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(mywww);
        msg.title = share_data.getTitle();
        msg.description = share_data.getDesc();

        Bitmap thumb = null;
        // With no logo bitmap, the thumbnail is decoded from the icon resource id, and only this
        // self-decoded bitmap is passed with true as the second argument.
        if (share_data.getShareLogo() == null) {
            thumb = BitmapFactory.decodeResource(activity.getResources(), share_data.getShare_icon());
            msg.thumbData = Util.bmpToByteArray(thumb, true);
        } else {
            thumb = share_data.getShareLogo();
            msg.thumbData = Util.bmpToByteArray(thumb, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        switch (share_type) {
            case shareWechat:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;

            case shareTimeLine:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;

            case shareFavorite:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;

            default:
                return;
        }
        api.sendReq(req);
    }
}
