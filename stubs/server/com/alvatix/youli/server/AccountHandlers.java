package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

/** Login, registration, password reset, app settings and the version check. */
class AccountHandlers {
    private static final Random RANDOM = new Random();

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("GetAppConfig", req -> {
            JsonObject config = store.object("appconfig").deepCopy();
            for (Map.Entry<String, com.google.gson.JsonElement> e : store.object("appconfig").entrySet()) {
                if (e.getValue().getAsString().startsWith("/page/")) {
                    config.addProperty(e.getKey(), server.base() + e.getValue().getAsString());
                }
            }
            return config;
        });

        server.on("InspectVersion", req -> {
            String latest = Store.text(store.object("appconfig"), "version");
            if (compare(req.str("version"), latest) >= 0) {
                throw new Refusal("已是最新版本");
            }
            return new Reply("发现新版本" + latest)
                    .with("url", server.base() + Store.text(store.object("appconfig"), "downloadurl"));
        });

        server.on("Login", req -> {
            JsonObject user = store.find("users", "phone", req.str("phone"));
            if (user == null) {
                throw new Refusal("该手机号未注册");
            }
            if (!Store.text(user, "userpwd").equals(req.str("pass"))) {
                throw new Refusal("密码错误");
            }
            return store.login(user);
        });

        server.on("GetUserInfo", req -> {
            JsonObject info = req.user().deepCopy();
            info.remove("userpwd");
            return info;
        });

        server.on("SendVerifyCode", req -> sendCode(store, req.str("phone")));

        server.on("ForgotPass", req -> {
            if (store.find("users", "phone", req.str("phone")) == null) {
                throw new Refusal("该手机号未注册");
            }
            return sendCode(store, req.str("phone"));
        });

        server.on("Reg", req -> {
            String phone = req.str("phone");
            checkCode(store, phone, req.str("code"));
            if (store.find("users", "phone", phone) != null) {
                throw new Refusal("该手机号已注册");
            }
            String invitation = req.str("reginvitationcode");
            if (!invitation.isEmpty() && store.find("users", "invitationcode", invitation) == null) {
                throw new Refusal("邀请码不存在");
            }
            JsonObject user = store.object("userdefaults").deepCopy();
            user.addProperty("phone", phone);
            user.addProperty("userpwd", req.str("userpwd"));
            user.addProperty("nickname", phone);
            user.addProperty("reginvitationcode", invitation);
            user.addProperty("createtime", Store.now());
            store.insert("users", user);
            String own = "YL" + (100000 + user.get("id").getAsInt());
            user.addProperty("invitationcode", own);
            user.addProperty("qrcode", own);
            store.codes.remove(phone);
            return "注册成功";
        });

        server.on("EditForgotPass", req -> {
            String phone = req.str("phone");
            checkCode(store, phone, req.str("code"));
            JsonObject user = store.find("users", "phone", phone);
            if (user == null) {
                throw new Refusal("该手机号未注册");
            }
            user.addProperty("userpwd", req.str("newpass"));
            store.codes.remove(phone);
            return "修改成功";
        });
    }

    private static String sendCode(Store store, String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        // the code goes to the phone by SMS (here: the store and the console), not back to the requester
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        store.codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return "验证码已发送";
    }

    private static void checkCode(Store store, String phone, String code) {
        if (code.isEmpty() || !code.equals(store.codes.get(phone))) {
            throw new Refusal("验证码错误");
        }
    }

    /** Compares dotted version numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
