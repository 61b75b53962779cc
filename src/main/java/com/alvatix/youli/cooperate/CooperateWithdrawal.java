/*
 * Collects a withdrawal amount, payout method and password, and checks the amount against the
 * balance passed in the "fee" extra. Tapping lay1 or lay2 sets paytype and shows only the matching
 * check mark. The button runs the checks in order and toasts the first one that fails.
 */
package com.alvatix.youli.cooperate;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class CooperateWithdrawal extends HY_BaseEasyActivity {

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_cooperate_withdrawal;
	}

	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.iv1)
	ImageView iv1;
	@ViewInject(R.id.iv2)
	ImageView iv2;
	@ViewInject(R.id.ed_fee)
	EditText ed_fee;
	@ViewInject(R.id.ed_pass)
	EditText ed_pass;

	/**
	 * Either 1 or 2, matching the layout last tapped; it starts as 1.
	 */
	int paytype = 1;

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		tv_fee.setText(getIntent().getStringExtra("fee"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.lay1, R.id.lay2, R.id.lay_pay3, R.id.btn })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay1:
			paytype = 1;
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			break;
		case R.id.lay2:
			paytype = 2;
			iv2.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.GONE);
			break;
		case R.id.btn:
			// A lone "." is rejected here because it would not parse as a number in the checks
			// below.
			if (ed_fee.getText().toString().equals("") || ed_fee.getText().toString().equals(".")) {
				showToast("请输入提现金额", activity);
			} else {
				if (tv_fee.getText().toString().equals("") || Float.valueOf(tv_fee.getText().toString()) == 0) {
					showToast("你的暂无提现金额", activity);
				} else {
					// The amount must be at least 100 and a multiple of 100, e.g. 300 passes while
					// 50 and 250 are rejected.
					if (Double.parseDouble(ed_fee.getText().toString()) < 100
							|| Double.parseDouble(ed_fee.getText().toString()) % 100 != 0) {
						showToast("只能体现一百的整数倍", activity);
					} else {
						// Compares the amount as a float against the balance shown in tv_fee.
						if (Float.valueOf(ed_fee.getText().toString()) > Float
								.valueOf(tv_fee.getText().toString())) {
							showToast("你的提现数目过大", activity);
						} else {
							if (ed_pass.getText().toString().equals("")) {
								showToast("请输入登录密码", activity);
							}
						}
					}

				}
			}
			break;
		}
	}
}
