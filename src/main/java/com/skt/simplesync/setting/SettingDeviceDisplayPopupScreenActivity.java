/*
 * Popup with two buttons. Either button returns its own label text to the caller as the
 * "DeviceName" extra with RESULT_OK, then the popup finishes.
 */
package com.skt.simplesync.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.skt.simplesync.R;

public class SettingDeviceDisplayPopupScreenActivity extends Activity {
	
	private Button setting_device_display_popup_nick_name_btn;
	private Button setting_device_display_popup_phone_num_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_device_display_popup_screen);

		/**Nick name button.**/
		setting_device_display_popup_nick_name_btn = (Button) findViewById(R.id.setting_device_display_popup_nick_name_btn);
		// Both buttons behave the same way and differ only in which label they return.
		setting_device_display_popup_nick_name_btn.setOnClickListener(new Button.OnClickListener() {  
             public void onClick(View v) {  
            	/**Button Click Listener**/
            	
            	Intent intent = new Intent();
            	// The extra holds the button's displayed label, read through getText as a
            	// CharSequence. It therefore matches whatever text the layout gives the button.
            	intent.putExtra("DeviceName", setting_device_display_popup_nick_name_btn.getText());
            	setResult(RESULT_OK, intent);
            	finish();
             }  
        });
		
		/**Phone Number button.**/
		setting_device_display_popup_phone_num_btn = (Button) findViewById(R.id.setting_device_display_popup_phone_num_btn);
		setting_device_display_popup_phone_num_btn.setOnClickListener(new Button.OnClickListener() {  
             public void onClick(View v) {  
            	/**Button Click Listener**/
            	
            	Intent intent = new Intent();
            	intent.putExtra("DeviceName", setting_device_display_popup_phone_num_btn.getText());
            	// Like the nick name button, this sets RESULT_OK, so a caller that acts
            	// only on RESULT_OK receives the returned text.
            	setResult(RESULT_OK, intent);
            	finish();
             }  
        });
	}
}
