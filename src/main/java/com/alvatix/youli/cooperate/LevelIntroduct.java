/*
 * Shows the introduction of a partner level and then forwards to CooperatePay. The level's title,
 * type, description and notes come from the launching intent. The description and note extras are
 * HTML, rendered through Html.fromHtml with MxgsaTagHandler handling tags the framework does not
 * know. On confirm, every registration extra it received (name, phone, region ids, images, partner
 * class and so on) is copied unchanged onto the new intent along with type, so this screen only
 * relays that data.
 */
package com.alvatix.youli.cooperate;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.MxgsaTagHandler;
import com.alvatix.youli.utils.MyActivityManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class LevelIntroduct extends HY_BaseEasyActivity {
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_level_introduct;
	}

	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_content1)
	TextView tv_content1;
	@ViewInject(R.id.tv_content2)
	TextView tv_content2;

	/**
	 * Level type read from the "type" extra, defaulting to 1, and forwarded to CooperatePay.
	 */
	int type = 1;

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Adds this activity to MyActivityManager's list before anything else is set up.
		MyActivityManager.getInstance().addActivity(activity);
		tv_title.setText(getIntent().getStringExtra("title"));
		type = getIntent().getIntExtra("type", 1);

		// The header reads the level title followed by "介绍".
		tv1.setText(getIntent().getStringExtra("title") + "介绍");
		tv_content1.setText(Html.fromHtml(
				getIntent().getStringExtra("des"),
				null, new MxgsaTagHandler(activity)));
		tv_content2.setText(Html.fromHtml(
				getIntent().getStringExtra("note"),
				null, new MxgsaTagHandler(activity)));
	}

	@OnClick(R.id.tv_ok)
	void tv_ok(View v) {
		Intent intent = new Intent(activity, CooperatePay.class);
		intent.putExtra("invitationcode", getIntent().getStringExtra("invitationcode"));
		intent.putExtra("type", type);
		// "from" defaults to 0 when the caller did not set it.
		intent.putExtra("from", getIntent().getIntExtra("from", 0));

		intent.putExtra("fee", getIntent().getStringExtra("fee"));
		intent.putExtra("invitationcode", getIntent().getStringExtra("invitationcode"));
		intent.putExtra("name", getIntent().getStringExtra("name"));
		intent.putExtra("phone", getIntent().getStringExtra("phone"));
		intent.putExtra("provinceid", getIntent().getStringExtra("provinceid"));
		// Extra keys are copied verbatim, including the mixed-case "cItyid", so sender and
		// receiver must use the same spelling.
		intent.putExtra("cItyid", getIntent().getStringExtra("cItyid"));
		intent.putExtra("regionid", getIntent().getStringExtra("regionid"));
		intent.putExtra("address", getIntent().getStringExtra("address"));
		intent.putExtra("img", getIntent().getStringExtra("img"));
		intent.putExtra("img2",  getIntent().getStringExtra("img2"));
		intent.putExtra("title", getIntent().getStringExtra("title"));
		intent.putExtra("partnerclassid", getIntent().getStringExtra("partnerclassid"));
		intent.putExtra("isuploadimg", getIntent().getStringExtra("isuploadimg"));
		intent.putExtra("isuploadimg2", getIntent().getStringExtra("isuploadimg2"));
		startActivity(intent);
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

}
