/*
 * Builds the user-center screen. It has a grid of entry tiles, and each tile opens its own screen,
 * or the login screen while the stored userid is "-1". A header shows either login and register
 * links or the fetched profile. Each time the fragment resumes with a logged-in user, GetUserInfo
 * posts an encrypted request and fills the header, the QR-code image, the partner badge and
 * several shared-preference values from the decrypted reply. The fragment also binds to and starts
 * BindService, registers a callback that forwards step counts through a Handler to the footprint
 * text, and undoes both in onDestroy. showLoading and dismissLoading share a counter so
 * overlapping requests keep one dialog open until the last one finishes.
 */
package com.alvatix.youli.mine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.cooperate.ApplyCooperate;
import com.alvatix.youli.cooperate.CooperateInfo;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.login.RegistActivity;
import com.alvatix.youli.mine.bean.UserInfoBean;
import com.alvatix.youli.mine.info.MineInfor;
import com.alvatix.youli.mine.setting.SettingActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.BindService;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.RoundImageView;
import com.alvatix.youli.utils.Tools;
import com.alvatix.youli.utils.UpdateUiCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineFragment extends Fragment implements OnClickListener {

	/**
	 * Three rows that initView sizes to the full screen width and one third of that width in
	 * height.
	 */
	LinearLayout lay1, lay2, lay3;
	/**
	 * Rebuilt by initPopw on every QR-code tap, so it always shows the qrcode value from the
	 * latest successful fetch.
	 */
	PopupWindow CodePopw;
	public CircularProgressDialog loadingDialog;
	UserInfoBean userBean;

	TextView tv_phone;
	/**
	 * Number of showLoading calls not yet matched by dismissLoading; the dialog closes only on the
	 * call that finds this at 1 or below.
	 */
	int totalDialog = 0;

	TextView tv_name, tv_foot;
	RoundImageView img_head;
	ImageView my_code, iv_level;
	/** 二维码的图片 */
	String qrcode = "";
	/** 头像的图片 */
	String headimgurl = "";
	/**
	 * Copied from the server's ispartner field. "1" sends the cooperation tile to CooperateInfo;
	 * anything else sends it to ApplyCooperate.
	 */
	String ispartner = "0";
	String partnerlogo = "";
	/**
	 * The whole decrypted GetUserInfo reply, handed to CooperateInfo as the "Userjson" extra.
	 */
	String Userjson = "";
	/**
	 * Last step count received from the service callback. It is kept in a field so a recreated
	 * view shows it at once; it is "" before the first callback.
	 */
	String step = "";

	/** 在onCreateView()中實現所有佈局和事件的邏輯 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_mine, null);
		loadingDialog = new CircularProgressDialog(getActivity());
		initView(view);
		// These two rows are swapped in onResume depending on whether a userid is stored.
		lay_login = (LinearLayout) view.findViewById(R.id.lay_login);
		lay_info = (LinearLayout) view.findViewById(R.id.lay_info);

		//我的足迹
		LinearLayout llFootCount = (LinearLayout) view.findViewById(R.id.ll_foot_count);
		tv_foot = (TextView) view.findViewById(R.id.foot);
		tv_foot.setText(step);

		// 开启服务
		Intent intent = new Intent(getActivity(), BindService.class);
		// The result of bindService is kept in isBind so onDestroy unbinds only when binding
		// succeeded. Calling startService as well keeps the service started after this fragment
		// unbinds.
		isBind = getActivity().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().startService(intent);

		llFootCount.setOnClickListener(this);

		/** 头像 跳转到 会员信息 */
		view.findViewById(R.id.lay_info).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MineInfor.class);
						startActivity(intent);
					}
				});

		/** 我的优力币 */
		view.findViewById(R.id.lay_1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every tile repeats this check. A stored userid of "-1", which is also
						// the default when none is saved, means no one is logged in, so the login
						// screen opens instead of the tile's target.
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineShareCoin.class);
							startActivity(intent);

						}
					}
				});

		/** 邀请好友 */
		view.findViewById(R.id.lay_2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineInvitation.class);
							startActivity(intent);
						}
					}
				});

		/** 佣金 */
		view.findViewById(R.id.lay_3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
							
						} else {

							Intent intent = new Intent(getActivity(),
									MineWallet.class);
							startActivity(intent);
						}

					}
				});

		view.findViewById(R.id.lay_4).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									ScoreIncrement.class);
							startActivity(intent);

						}
					}
				});

		/** 买单记录 */
		view.findViewById(R.id.lay_5).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineOrder.class);
							startActivity(intent);
						}
					}
				});

		/** 我的优惠卷 */
		view.findViewById(R.id.lay_6).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineCoupon.class);
							startActivity(intent);
						}
					}
				});

		/** 消息 */
		view.findViewById(R.id.lay_7).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// 去登录
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineMessage.class);
							startActivity(intent);
						}

					}
				});

		/** 商家绑定 */
		view.findViewById(R.id.lay_8).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineBinding.class);
							startActivity(intent);
						}

					}
				});

		/** 我的关注 */
		view.findViewById(R.id.lay_9).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									MineConcern.class);
							startActivity(intent);
						}
					}
				});

		/** 我的账户 */
		view.findViewById(R.id.lay_10).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							// This tile opens its screen through MeAccountActivity's static helper
							// rather than a plain Intent.
							MeAccountActivity.startActivity(getActivity());
						}
					}
				});

		/* 优惠记录 */
		view.findViewById(R.id.lay_12).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									RewardRecord.class);
							startActivity(intent);
						}
					}
				});

		/* 合作申请 */
		view.findViewById(R.id.lay_11).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MySharedPreference.get("userid", "-1", getActivity())
								.equals("-1")) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
							// Depends on ispartner from the last successful fetch; before any
							// fetch it is "0", so ApplyCooperate opens.
							if (ispartner != null && ispartner.equals("1")) {
								Intent intent = new Intent(getActivity(),
										CooperateInfo.class);
								intent.putExtra("Userjson", Userjson);
								startActivity(intent);

							} else {
								Intent intent = new Intent(getActivity(),
										ApplyCooperate.class);
								startActivity(intent);
							}
						}
					}
				});

		// Unlike the cooperation tile, this opens CooperateInfo without the "Userjson" extra.
		iv_level.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MySharedPreference.get("userid", "-1", getActivity()).equals(
						"-1")) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent(getActivity(), CooperateInfo.class);
					startActivity(intent);

				}
			}
		});
		my_code = (ImageView) view.findViewById(R.id.my_code);
		my_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt before showing so its name and QR code match the current
				// header.
				initPopw();
				CodePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});

		view.findViewById(R.id.tv_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.tv_regist).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), RegistActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.lay_set).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								SettingActivity.class));
					}
				});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes null in place of the callback registered in onServiceConnected, before the
		// binding is released.
		if (bindService != null) {
			// 注销回调
			bindService.registerCallback(null);
		}
		if (isBind) {
			// 取消绑定服务
			getActivity().unbindService(serviceConnection);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from the login screen switches the header and
		// triggers a fresh fetch.
		if (MySharedPreference.get("userid", "-1", getActivity()).equals("-1")) {
			lay_login.setVisibility(View.VISIBLE);
			lay_info.setVisibility(View.GONE);
		} else {
			lay_info.setVisibility(View.VISIBLE);
			lay_login.setVisibility(View.GONE);
			GetUserInfo();
		}

	}

	LinearLayout lay_login, lay_info;

	/**
	 * 获取用户数据
	 * 
	 */
	private void GetUserInfo() {
		// Matched by dismissLoading in both onSuccess and onFailure, so each request lowers
		// totalDialog exactly once.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The stored userid value is what the server receives as the login token.
		map.put("logintoken", MySharedPreference.get("userid", "-1", getActivity()));
		// Only requesttime and logintoken are encrypted into the single "content" parameter;
		// versioncode and terminalType are sent as plain form fields.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType","2");
		System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?");
		client.post(AppConfig.URL + "GetUserInfo?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							// Any failure here, such as decryption, JSON parsing, a missing key or
							// a non-numeric score, jumps to the catch. The fields already set stay
							// set, and the remaining steps of that case are skipped.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							// Status 0 fills the screen, -1 logs the user out, and any other value
							// only shows the server's result text.
							switch (json.getInt("status")) {
							case 0:
								// The raw decrypted text is stored, not just the "result" object.
								Userjson = result;
								Gson gson = new Gson();
								Type type = new TypeToken<UserInfoBean>() {
								}.getType();
								userBean = gson.fromJson(json.getString("result"),
										type);

								JSONObject jsonObject = json
										.getJSONObject("result");
								tv_name.setText(jsonObject.getString("nickname"));
								tv_phone.setText(jsonObject.getString("phone"));
								
								my_code.setImageBitmap(Tools.createQRImage(jsonObject.getString("qrcode")));
								
								qrcode = jsonObject.getString("qrcode");
								// 加载头像
								if (!headimgurl.equals(jsonObject
										.getString("headimgurl"))) {
									Tools.ImageLoaderShow(getActivity(), jsonObject
											.getString("headimgurl"), img_head);
									headimgurl = jsonObject.getString("headimgurl");

								}

								ispartner = jsonObject.getString("ispartner");
								// This branch only makes the badge visible; no shown path hides it
								// again.
								if (ispartner != null && ispartner.equals("1")) {
									// 是合作商
									iv_level.setVisibility(View.VISIBLE);
								}
								partnerlogo = jsonObject
										.getString("partnerlogo");
								if (partnerlogo != null) {
									Tools.ImageLoaderShow(getActivity(), jsonObject
											.getString("partnerlogo"),
											iv_level);
								}

								// Both values are parsed as floats and summed into text. For
								// example, "12" and "3.5" give "15.5", while "12" and "3" give
								// "15.0".
								String score = jsonObject.getString("score");
								String onlinescore = jsonObject.getString("onlinescore");
								String myscore = Float.valueOf(score)
										+ Float.valueOf(onlinescore) + "";
												
								// These keys are written only on status 0 and only after every
								// earlier step of the case succeeded.
								MySharedPreference.save("myscore",myscore , getActivity());
								MySharedPreference.save("totalscore", jsonObject.getString("totalscore") , getActivity());
								MySharedPreference.save("nickname", jsonObject.getString("nickname") , getActivity());
								MySharedPreference.save("headimgurl", jsonObject.getString("headimgurl") , getActivity());

								break;
							case -1:
								// Resetting userid to "-1" makes the next onResume and every tile
								// treat the user as logged out.
								MySharedPreference.save("userid", "-1", getActivity());
								Tools.showToast(json.getString("result"),
										getActivity());
								 Intent intent = new Intent(getActivity(),
								 LoginActivity.class);
								 startActivity(intent);
								break;
							// Any other status shows the server's result text and changes nothing
							// else.
							default:// 出错
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try, so the counter drops even when the reply could not
						// be handled.
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// A network or HTTP failure only shows a message; the header keeps
						// whatever it showed before.
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/** 二维码 */
	private void initPopw() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popw_my_code, null, false);
		view.findViewById(R.id.iv_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						CodePopw.dismiss();
					}
				});

		TextView tv = (TextView) view.findViewById(R.id.tv);
		// The name is taken from the header text, so it is whatever the last successful fetch set
		// there.
		tv.setText(tv_name.getText().toString());

		ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
		

		// qrcode is "" until a fetch succeeds, so the image is then built from an empty string.
		iv_code.setImageBitmap(Tools.createQRImage(qrcode));

		// The popup covers the whole screen; the cancel icon dismisses it.
		CodePopw = new PopupWindow(view, Tools.getScreenWidth(getActivity()),
				Tools.getScreenHeight(getActivity())
		);
		// A background drawable, together with focusable and outside-touchable, lets an outside
		// touch or the back key close the popup.
		CodePopw.setBackgroundDrawable(new BitmapDrawable());
		CodePopw.setFocusable(true);
		CodePopw.setOutsideTouchable(true);

	}

	private void initView(View view) {
		lay1 = (LinearLayout) view.findViewById(R.id.lay1);
		lay2 = (LinearLayout) view.findViewById(R.id.lay2);
		lay3 = (LinearLayout) view.findViewById(R.id.lay3);

		// A third of the screen width. On a 1080-pixel-wide screen this is 360, so each row
		// becomes 1080 by 360.
		int width = Tools.getScreenWidth(getActivity()) / 3;

		LayoutParams params = new LayoutParams(width, width);
		// The width passed to the constructor is replaced by the full screen width; only the
		// height keeps the one-third value.
		params.width = Tools.getScreenWidth(getActivity());
		params.height = width;
		// All three rows share the same LayoutParams object.
		lay1.setLayoutParams(params);
		lay2.setLayoutParams(params);
		lay3.setLayoutParams(params);

		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		img_head = (RoundImageView) view.findViewById(R.id.img_head);
		iv_level = (ImageView) view.findViewById(R.id.iv_level);
	}

	/**
	 * Only the first of overlapping calls opens the dialog, and the colour is applied after it is
	 * shown.
	 */
	public void showLoading() {
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");

		}
	}

	public void dismissLoading() {
		// With two requests running, totalDialog is 2. The first dismiss leaves the dialog open
		// and drops the count to 1; the second finds 1, closes the dialog, and ends at 0.
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}


	private boolean isBind;

	//跳转至我的足迹
	@Override
	public void onClick(View v) {
		// Only the footprint row is registered with this listener; other ids fall through and do
		// nothing.
		switch (v.getId()){
			case R.id.ll_foot_count:
				FootCountActivity.startActivity(getActivity());
				break;
		}
	}

	private BindService bindService;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder from BindService to be its LcBinder; any other binder
			// type throws ClassCastException here.
			BindService.LcBinder lcBinder = (BindService.LcBinder) service;
			bindService = lcBinder.getService();
			// 向UI主线程注册回调。。。。。在这里进行调用，实现更新UI
			bindService.registerCallback(new UpdateUiCallBack() {
				@Override
				public void updateUi(int setp) {
					// The step count travels in arg1 with what set to 1. Sending it through the
					// handler runs the TextView update on that handler's thread rather than the
					// callback's thread.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = setp;
					handler.sendMessage(msg);
					Log.i("MineFragment—updateUi", "当前步数" + setp);
				}
			});

		}
	};

	/**
	 * Created with the Looper of the thread that constructs the fragment. Only message 1 is
	 * handled: it stores the step count in step and shows it in tv_foot.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					step = msg.arg1+"";
					tv_foot.setText(step);
					break;
			}
		}
	};
}
