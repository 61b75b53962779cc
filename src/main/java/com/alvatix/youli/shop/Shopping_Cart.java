/*
 * Shows a cart screen with two lists, a shop list and a special list. Each list is driven by a new
 * adapter built from a select state (1 unselected, 2 selected) and an edit state (1 normal, 2
 * edit); no adapter is ever updated in place. After every setAdapter,
 * Tools.setListViewHeightBasedOnChildren resizes the list to fit its new rows. The select_shop,
 * select_spec and select icons track the flags ischose1, ischose2 and ischose3, while isSet tracks
 * edit mode and sets both button labels and whether get opens the order screen.
 */
package com.alvatix.youli.shop;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.shop.adapter.ShopAdapter;
import com.alvatix.youli.shop.adapter.SpecialAdapter;
import com.alvatix.youli.utils.Tools;

import java.util.Map;

public class Shopping_Cart extends HY_BaseEasyActivity {

	ImageView select_shop, select_spec, select;
	LinearLayout send_select, delete_select;
	TextView set;
	Button get;
	ListView shop, special;
	/**
	 * When one of these flags is true, its header icon shows icon_pay_select: ischose1 for
	 * select_shop, ischose2 for select_spec, ischose3 for the select-all icon.
	 */
	boolean ischose1 = false;
	boolean ischose2 = false;
	boolean ischose3 = false;
	boolean isSet = false; // 是否点击了编辑

	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}
	/**
	 * Stores this instance and the cart layout id in the inherited fields activity and
	 * HY_R_layout_id, so both are set before any lifecycle method runs.
	 */
	public Shopping_Cart() {
		activity = this;
		HY_R_layout_id = R.layout.activity_shopping__cart;
	}

	@Override
	protected void HY_init() {
		// These lookups expect activity_shopping__cart to be the current content view; otherwise
		// findViewById returns null and the setAdapter and setOnClickListener calls below would
		// throw.
		select_shop = (ImageView) findViewById(R.id.select_shop);
		select_spec = (ImageView) findViewById(R.id.select_spec);
		select = (ImageView) findViewById(R.id.select);
		send_select = (LinearLayout) findViewById(R.id.send_select);
		delete_select = (LinearLayout) findViewById(R.id.delete_select);
		set = (TextView) findViewById(R.id.set);
		get = (Button) findViewById(R.id.get);
		shop = (ListView) findViewById(R.id.shop);
		// The starting adapters use (1, 1), meaning unselected rows and no edit mode, which
		// matches the flags all starting false.
		ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, 1, 1);
		shop.setAdapter(sa);
		// The height is measured again after each adapter swap because the new adapter replaces
		// every row.
		Tools.setListViewHeightBasedOnChildren(shop);
		special = (ListView) findViewById(R.id.special);
		SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this, 1, 1);
		special.setAdapter(sd);
		Tools.setListViewHeightBasedOnChildren(special);

		select_shop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips ischose1 and rebuilds the shop list to match; the first tap goes from
				// false to true, sets the selected icon and uses ShopAdapter(…, 2, 1). The edit
				// state passed here is always 1.
				if (ischose1) {
					select_shop.setImageResource(R.drawable.icon_pay_unselect);
					ischose1 = false;
					ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, 1, 1);
					shop.setAdapter(sa);
					Tools.setListViewHeightBasedOnChildren(shop);
				} else {
					select_shop.setImageResource(R.drawable.icon_pay_select);
					ischose1 = true;
					ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, 2, 1);
					shop.setAdapter(sa);
					Tools.setListViewHeightBasedOnChildren(shop);
				}
			}
		});
		select_spec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does the same for the special list using ischose2; the edit state passed here is
				// always 1.
				if (ischose2) {
					select_spec.setImageResource(R.drawable.icon_pay_unselect);
					ischose2 = false;
					SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this,
							1, 1);
					special.setAdapter(sd);
					Tools.setListViewHeightBasedOnChildren(special);
				} else {
					select_spec.setImageResource(R.drawable.icon_pay_select);
					ischose2 = true;
					SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this,
							2, 1);
					special.setAdapter(sd);
					Tools.setListViewHeightBasedOnChildren(special);
				}
			}
		});

		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Select-all sets all three flags and icons to one value and rebuilds both lists.
				// For example, with only the shop selected (ischose1 true, ischose3 false), a tap
				// selects everything and ischose1 stays true.
				if (ischose3) {
					select.setImageResource(R.drawable.icon_pay_unselect);
					select_shop.setImageResource(R.drawable.icon_pay_unselect);
					select_spec.setImageResource(R.drawable.icon_pay_unselect);
					ischose3 = false;
					ischose2 = false;
					ischose1 = false;
					ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, 1, 1);
					shop.setAdapter(sa);
					Tools.setListViewHeightBasedOnChildren(shop);
					SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this,
							1, 1);
					special.setAdapter(sd);
					Tools.setListViewHeightBasedOnChildren(special);

				} else {
					select.setImageResource(R.drawable.icon_pay_select);
					select_shop.setImageResource(R.drawable.icon_pay_select);
					select_spec.setImageResource(R.drawable.icon_pay_select);
					ischose3 = true;
					ischose2 = true;
					ischose1 = true;
					ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, 2, 1);
					shop.setAdapter(sa);
					Tools.setListViewHeightBasedOnChildren(shop);
					SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this,
							2, 1);
					special.setAdapter(sd);
					Tools.setListViewHeightBasedOnChildren(special);
				}
			}
		});
		// Both adapters are rebuilt with the selectState their header flag holds (ischose1 for the
		// shop list, ischose2 for the special list), so rows keep the selection the icons show.
		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isSet) {
					ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, ischose1 ? 2 : 1, 1);
					shop.setAdapter(sa);
					Tools.setListViewHeightBasedOnChildren(shop);
					SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this,
							ischose2 ? 2 : 1, 1);
					special.setAdapter(sd);
					Tools.setListViewHeightBasedOnChildren(special);
					// Leaving edit mode rebuilds both lists with edit state 1, which brings back
					// send_select in each row, and restores the labels.
					get.setText("立即购买");
					set.setText("编辑");
					isSet = false;
				} else {
					// Entering edit mode passes edit state 2, so each row shows delete_select and
					// hides send_select.
					ShopAdapter sa = new ShopAdapter(Shopping_Cart.this, ischose1 ? 2 : 1, 2);
					shop.setAdapter(sa);
					Tools.setListViewHeightBasedOnChildren(shop);
					SpecialAdapter sd = new SpecialAdapter(Shopping_Cart.this,
							ischose2 ? 2 : 1, 2);
					special.setAdapter(sd);
					Tools.setListViewHeightBasedOnChildren(special);
					get.setText("删除");
					set.setText("完成");
					isSet = true;
				}
			}
		});
		// Opens Confirm_orderActivity only outside edit mode; while the button reads 删除 it does
		// not open the order screen.
		get.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isSet)
					startActivity(new Intent(Shopping_Cart.this,
							Confirm_orderActivity.class));
			}
		});
	}
}
