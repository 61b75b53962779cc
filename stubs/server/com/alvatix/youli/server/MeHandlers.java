/*
 * Registers named request handlers on the stub server that edit the signed-in user's profile JSON
 * in place and read or change that user's rows in the shared store's addresses, notices,
 * favoriteshops, users, signrecords and feedbacks tables. Each handler gets the user from
 * req.user(). On bad input it throws a Refusal with the message to show, and required trims a
 * parameter and refuses a blank one. A row fetched by id goes through ownAddress or ownNotice,
 * which return it only when its userid matches the caller's id and otherwise refuse. Lists are
 * sorted first and then paged ten to a page, starting from page 1 when no page is sent.
 */
package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Me and settings: profile edits, addresses, messages, follows, invitations, sign-in calendar, feedback. */
class MeHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;

        // ---- profile ----
        server.on("EditUserHeadImg", req -> {
            JsonObject user = req.user();
            String url = req.files.get("img");
            if (url == null) {
                throw new Refusal("请选择头像图片");
            }
            user.addProperty("headimgurl", url);
            return url;
        });

        server.on("EditUserNickName", req -> set(req.user(), "nickname", required(req, "nickname", "请输入昵称")));

        server.on("EditUserEmail", req -> {
            String email = required(req, "email", "请输入邮箱");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refusal("邮箱格式不正确");
            }
            return set(req.user(), "email", email);
        });

        server.on("EditUserSex", req -> {
            String sex = req.str("sex");
            if (!"1".equals(sex) && !"2".equals(sex)) {
                throw new Refusal("请选择性别");
            }
            return set(req.user(), "sex", sex);
        });

        // birthday "Y-M-D" (not zero-padded by the client), kept as yyyy-MM-dd; not in the future
        server.on("EditUserBirthday", req -> {
            JsonObject user = req.user();
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
            in.setLenient(false);
            Date date;
            try {
                date = in.parse(req.str("birthday"));
            } catch (ParseException e) {
                throw new Refusal("生日格式不正确");
            }
            if (date.after(new Date())) {
                throw new Refusal("生日不能晚于今天");
            }
            return set(user, "birthday", new SimpleDateFormat("yyyy-MM-dd").format(date));
        });

        // ids of the area list; the names come from the cities table
        server.on("EditUserProvinceAndCity", req -> {
            JsonObject user = req.user();
            JsonObject city = store.find("cities", "cityid", req.str("cityid"));
            if (city == null || !Store.text(city, "provinceid").equals(req.str("provinceid"))) {
                throw new Refusal("请选择正确的省市");
            }
            for (String key : new String[] {"provinceid", "provincename", "cityid", "cityname"}) {
                user.add(key, city.get(key));
            }
            return "修改成功";
        });

        server.on("EditPass", req -> {
            JsonObject user = req.user();
            if (!Store.text(user, "userpwd").equals(req.str("oldpass"))) {
                throw new Refusal("原密码错误");
            }
            return set(user, "userpwd", required(req, "newpass", "请输入新密码"));
        });

        // ---- addresses ----
        // the user's addresses, the default one first
        server.on("GetUserAddress", req -> {
            List<JsonObject> rows = store.where("addresses", "userid", Store.text(req.user(), "id"));
            rows.sort((a, b) -> Store.text(b, "isdefault").compareTo(Store.text(a, "isdefault")));
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        server.on("AddUserAddress", req -> {
            JsonObject user = req.user();
            JsonObject row = new JsonObject();
            row.addProperty("addressid", String.valueOf(store.nextId("addresses", "addressid")));
            row.addProperty("userid", Store.text(user, "id"));
            fillAddress(store, req, user, row);
            store.insert("addresses", row);
            return "添加成功";
        });

        server.on("EditUserAddress", req -> {
            JsonObject user = req.user();
            fillAddress(store, req, user, ownAddress(store, user, req.str("addressid")));
            return "修改成功";
        });

        // addressidarr: one id or a comma-separated list
        server.on("DelUserAddress", req -> {
            JsonObject user = req.user();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (String id : req.str("addressidarr").split(",")) {
                rows.add(ownAddress(store, user, id.trim()));
            }
            for (JsonObject row : rows) {
                store.delete("addresses", row);
            }
            return "删除成功";
        });

        // ---- messages (table notices: noticeid, userid, noticetype 0/1/2, title, content, createtime, isread) ----
        server.on("GetUserNotice", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject n : store.where("notices", "userid", Store.text(req.user(), "id"))) {
                if (Store.text(n, "noticetype").equals(req.str("noticetype"))) {
                    rows.add(n);
                }
            }
            rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        server.on("GetUserNoticeDetail", req -> {
            JsonObject notice = ownNotice(store, req);
            notice.addProperty("isread", "1");
            return notice;
        });

        server.on("DelUserNotice", req -> {
            store.delete("notices", ownNotice(store, req));
            return "删除成功";
        });

        // ---- follows (table favoriteshops: id, userid, shopid, createtime), shown with the shop's data ----
        server.on("GetUserFavoriteShop", req -> {
            List<JsonObject> favourites = store.where("favoriteshops", "userid", Store.text(req.user(), "id"));
            favourites.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject f : favourites) {
                JsonObject shop = store.find("shops", "shopid", Store.text(f, "shopid"));
                if (shop != null) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[] {"shopid", "shopname", "phone", "address", "shopimgurl"}) {
                        row.addProperty(key, Store.text(shop, key));
                    }
                    rows.add(row);
                }
            }
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        // ---- invitations: users registered with this user's invitation code ----
        server.on("GetUserInvitation", req -> {
            String code = Store.text(req.user(), "invitationcode");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject u : code.isEmpty() ? new ArrayList<JsonObject>()
                    : store.where("users", "reginvitationcode", code)) {
                JsonObject row = new JsonObject();
                row.addProperty("nickname", Store.text(u, "nickname"));
                row.addProperty("headimgurl", Store.text(u, "headimgurl"));
                rows.add(row);
            }
            return Reply.page(rows, req.integer("page", 1), 10).with("totalcount", rows.size());
        });

        // ---- sign-in calendar (table signrecords: id, userid, signdate yyyy-MM-dd, score) of the month "yyyy-M" ----
        server.on("GetUserSignRecend", req -> {
            JsonObject user = req.user();
            String[] month = req.str("date").split("-");
            if (month.length != 2 || !month[0].matches("\\d{4}") || !month[1].matches("\\d{1,2}")) {
                throw new Refusal("日期格式不正确");
            }
            String prefix = String.format("%s-%02d-", month[0], Integer.parseInt(month[1]));
            List<JsonObject> days = new ArrayList<JsonObject>();
            double sum = 0;
            for (JsonObject r : store.where("signrecords", "userid", Store.text(user, "id"))) {
                if (Store.text(r, "signdate").startsWith(prefix)) {
                    JsonObject day = new JsonObject();
                    day.addProperty("signdate", Store.text(r, "signdate"));
                    days.add(day);
                    sum += Store.num(r, "score");
                }
            }
            days.sort((a, b) -> Store.text(a, "signdate").compareTo(Store.text(b, "signdate")));
            return new Reply("").with("data", days).with("signdays", days.size()).with("sumScore", new DecimalFormat("0.##").format(sum));
        });

        // ---- feedback (table feedbacks: id, userid, content, createtime) ----
        server.on("AddUserFeedBack", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("userid", Store.text(req.user(), "id"));
            row.addProperty("content", required(req, "content", "请输入您的意见或建议"));
            row.addProperty("createtime", Store.now());
            store.insert("feedbacks", row);
            return "提交成功";
        });
    }

    private static String required(Request req, String key, String message) {
        String v = req.str(key).trim();
        if (v.isEmpty()) {
            throw new Refusal(message);
        }
        return v;
    }

    private static String set(JsonObject user, String key, String value) {
        user.addProperty(key, value);
        return "修改成功";
    }

    private static JsonObject ownAddress(Store store, JsonObject user, String id) {
        for (JsonObject a : store.where("addresses", "addressid", id)) {
            if (Store.text(a, "userid").equals(Store.text(user, "id"))) {
                return a;
            }
        }
        throw new Refusal("地址不存在");
    }

    /** Checks and copies the sent address fields (area by names); isdefault 1 clears the user's other defaults. */
    private static void fillAddress(Store store, Request req, JsonObject user, JsonObject row) {
        String linkman = required(req, "linkman", "请输入姓名");
        String phone = required(req, "linkmanphone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        String province = required(req, "provincename", "请选择省市区");
        String cityName = required(req, "cityname", "请选择省市区");
        String address = required(req, "address", "请输入详细地址");
        JsonObject city = store.find("cities", "cityname", cityName);
        row.addProperty("linkman", linkman);
        row.addProperty("linkmanphone", phone);
        row.addProperty("provinceid", city == null ? "" : Store.text(city, "provinceid"));
        row.addProperty("provincename", province);
        row.addProperty("cityid", city == null ? "" : Store.text(city, "cityid"));
        row.addProperty("cityname", cityName);
        row.addProperty("regionid", "");
        row.addProperty("regionname", req.str("regionname"));
        row.addProperty("address", address);
        String isdefault = "1".equals(req.str("isdefault")) ? "1" : "0";
        if ("1".equals(isdefault)) {
            for (JsonObject other : store.where("addresses", "userid", Store.text(user, "id"))) {
                other.addProperty("isdefault", "0");
            }
        }
        row.addProperty("isdefault", isdefault);
    }

    private static JsonObject ownNotice(Store store, Request req) {
        JsonObject user = req.user();
        for (JsonObject n : store.where("notices", "noticeid", req.str("noticeid"))) {
            if (Store.text(n, "userid").equals(Store.text(user, "id"))) {
                return n;
            }
        }
        throw new Refusal("消息不存在");
    }
}
