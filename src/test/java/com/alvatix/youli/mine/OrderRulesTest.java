package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.Orders.id;
import static com.alvatix.youli.mine.Orders.mall;
import static com.alvatix.youli.mine.Orders.shop;
import static com.alvatix.youli.mine.Orders.status;
import static com.alvatix.youli.mine.Orders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatix.youli.TestServer;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in's rules the order screens rest on, through the requests the screens send. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends TestServer {

    /** Calls name as the app's user with key/value pairs; expect null = accepted, else the refusal. */
    private static JsonObject ask(String expect, String name, String... kv) throws Exception {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("logintoken", MySharedPreference.get("userid", "-1", RuntimeEnvironment.getApplication()));
        for (int i = 0; i < kv.length; i += 2) {
            fields.put(kv[i], kv[i + 1]);
        }
        JsonObject answer = call(name, fields);
        assertEquals(name + " " + answer, expect == null ? 0 : 1, answer.get("status").getAsInt());
        if (expect != null) {
            assertEquals(expect, answer.get("result").getAsString());
        }
        return answer;
    }

    @Test
    public void ordersMoveOnlyFromTheStatesTheirActionsBelongTo() throws Exception {
        JsonObject other = mall(newUser(""), 0, "71");
        JsonObject user = newUser("");
        ask("订单不存在", "GetUserMallOrderDetail", "orderid", id(other));

        JsonObject paid = mall(user, 1, "71"), shipped = mall(user, 2, "71"), received = mall(user, 3, "71", "72");
        ask("该订单已不能取消", "CancelUserMallOrder", "orderid", id(paid));
        ask("该订单不是待收货订单", "EnterDeliveryUserMallOrder", "orderid", id(paid));
        ask(null, "RemindUserMallOrder", "orderid", id(paid));
        ask("今天已提醒过卖家，请耐心等待", "RemindUserMallOrder", "orderid", id(paid));
        ask("未完成的订单不能删除", "DelUserMallOrder", "orderids", id(received) + "," + id(shipped));

        String line0 = id(received) + "-0";
        ask("该商品不能评价或已评价", "CommentUserMallOrder", "orderdetailid", id(shipped) + "-0", "starnum", "5", "comment", "好");
        ask("请为商品打分", "CommentUserMallOrder", "orderdetailid", line0, "starnum", "0", "comment", "好");
        ask(null, "CommentUserMallOrder", "orderdetailid", line0, "starnum", "5", "comment", "好", "images", "");
        ask("该商品不能评价或已评价", "CommentUserMallOrder", "orderdetailid", line0, "starnum", "5", "comment", "好");
        assertEquals("3", status(received));
        ask(null, "CommentUserMallOrder", "orderdetailid", id(received) + "-1", "starnum", "3", "comment", "好");
        assertEquals("4", status(received));
        ask(null, "DelUserMallOrder", "orderids", id(received));
        assertNull(stored(received));

        String r = "RefundUserMallOrder";
        ask("未发货的订单只能申请仅退款", r, "orderid", id(paid), "refundtype", "1", "reasondtype", "701",
                "refundmoney", "64", "logisticsname", "中通", "logisticsnumber", "1");
        ask("退款金额不能超过订单金额", r, "orderid", id(shipped), "refundtype", "2", "reasondtype", "701", "refundmoney", "64.01");
        ask("请填写退货物流信息", r, "orderid", id(shipped), "refundtype", "1", "reasondtype", "701", "refundmoney", "64");
        ask(null, r, "orderid", id(paid), "refundtype", "2", "reasondtype", "701", "refundmoney", "64");
        assertEquals("9", status(paid));
        ask("该订单不能申请退款", r, "orderid", id(paid), "refundtype", "2", "reasondtype", "701", "refundmoney", "1");
    }

    @Test
    public void listsFilterByTabPageByTenAndCloseUnpaidOrdersPastThePayWindow() throws Exception {
        mall(newUser(""), 1, "71");
        shop(newUser(""), "1", "0", "1");
        JsonObject user = newUser("");
        for (int status : new int[] {1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 9, 10}) {
            mall(user, status, "71");
        }
        JsonObject late = mall(user, 0, "71"), fresh = mall(user, 0, "71");
        late.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 31 * 60 * 1000)));
        shop(user, "0", "0", "1");

        String list = "GetUserMallOrderList";
        JsonObject first = ask(null, list, "orderstatus", "100", "page", "1");
        assertEquals(10, first.getAsJsonArray("result").size());
        assertEquals(1, first.get("hasNext").getAsInt());
        JsonObject second = ask(null, list, "orderstatus", "100", "page", "2");
        assertEquals(4, second.getAsJsonArray("result").size());
        assertEquals(0, second.get("hasNext").getAsInt());
        String[] tabs = {"1", "7", "3", "2", "20", "2"};
        for (int i = 0; i < tabs.length; i += 2) {
            assertEquals(Integer.parseInt(tabs[i + 1]),
                    ask(null, list, "orderstatus", tabs[i], "page", "1").getAsJsonArray("result").size());
        }
        JsonArray unpaid = ask(null, list, "orderstatus", "0", "page", "1").getAsJsonArray("result");
        assertEquals(1, unpaid.size());
        assertEquals(id(fresh), id(unpaid.get(0).getAsJsonObject()));
        int left = unpaid.get(0).getAsJsonObject().get("paycountdown").getAsInt();
        assertTrue(left > 1790 && left <= 1800);

        JsonObject closed = ask(null, "GetUserMallOrderDetail", "orderid", id(late)).getAsJsonObject("result");
        assertEquals("5 交易关闭 0", closed.get("orderstatus").getAsString() + " "
                + closed.get("orderstatusname").getAsString() + " " + closed.get("paycountdown").getAsString());
        assertEquals(1, ask(null, "GetUserOrder", "page", "1").getAsJsonArray("result").size());
    }
}
