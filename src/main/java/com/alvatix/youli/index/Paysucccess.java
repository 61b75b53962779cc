/*
 * Payment-success screen that lists order details and routes the user onward. HY_initLayoutParams
 * binds three controls: one opens MineOrder, and the other two open MainActivity, as the back key
 * does. HY_init fills the order list through OrderSuccessAdapter.
 */
package com.alvatix.youli.index;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.adaper.OrderSuccessAdapter;
import com.alvatix.youli.mine.MineOrder;
import com.alvatix.youli.utils.Tools;

import java.util.Map;

public class Paysucccess extends HY_BaseEasyActivity {
	Button look_speci, back_to_shop;
	LinearLayout go_back;
	ListView sure;

	public Paysucccess() {
		this.activity = this;
		this.HY_R_layout_id = R.layout.pay_success;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {
		look_speci = (Button) findViewById(R.id.look_speci);
		back_to_shop = (Button) findViewById(R.id.back_to_shop);
		go_back = (LinearLayout) findViewById(R.id.go_back);
		look_speci.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Paysucccess.this, MineOrder.class));
			}
		});
		back_to_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Paysucccess.this, MainActivity.class));
			}
		});
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Paysucccess.this, MainActivity.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling finishes this screen, MainActivity is started, so back
		// always ends on the main screen.
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	protected void HY_init() {
		sure = (ListView) findViewById(R.id.sure_order);
		OrderSuccessAdapter od = new OrderSuccessAdapter(this);
		sure.setAdapter(od);
		// The height is set after setAdapter, so the adapter's rows are already in place when the
		// list is sized from its children.
		Tools.setListViewHeightBasedOnChildren(sure);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

}
