/*
 * Demo screen that prepares both area pickers for this activity; a button then opens the province,
 * city and region wheel popup and shows the confirmed names, joined together, in a toast.
 */
package com.alvatix.selectarealib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends Activity {

	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();
	SelectProvinceWheelPopW provinceW = new SelectProvinceWheelPopW();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button button1 = (Button) findViewById(R.id.button1);
		popW.getInstance(this);
		// This must run before showPopw, because it sets the activity and loads the JSON data that
		// the popup is built from.
		provinceW.getInstance(this);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				provinceW.showPopw(v, new SelectProvinceWheelPopWonClick() {

					@Override
					public void sureOnClick(String provinceId, String cityId, String regionId, String provinceName, String cityName, String regionName) {
						
						Toast.makeText(getApplicationContext(), provinceName + cityName + regionName, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void cancleOnClick() {
					}
				});
			}
		});
	}

}
