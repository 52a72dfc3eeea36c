/*
 * Shows a single centred image button over a blurred window when the notification posted by
 * LevelActivity is opened, taking the image resource id from the craniatilogo extra. Pressing it
 * cancels that notification by its shared id, starts TabWidget in a new task and closes this
 * screen.
 */
package com.sollelin.craniati.tabs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sollelin.craniati.R;

public class NotificationDisplay extends Activity implements View.OnClickListener {
	
    @Override  
    protected void onCreate(Bundle icicle) {  
       super.onCreate(icicle);  
       // FLAG_BLUR_BEHIND blurs whatever is behind this window.
       getWindow().setFlags(  
             WindowManager.LayoutParams.FLAG_BLUR_BEHIND,   
             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  
       RelativeLayout container = new RelativeLayout(this);  
       ImageButton button= new ImageButton(this);
       // A missing extra gives 0, which names no resource.
       button.setImageResource(getIntent().getIntExtra("craniatilogo", 0));
       button.setOnClickListener(this);  
       RelativeLayout.LayoutParams lp =  
         new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
       lp.addRule(RelativeLayout.CENTER_IN_PARENT);  
       container.addView(button, lp);  
       setContentView(container);  
    }

	@Override
	public void onClick(View v) {
		
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// R.layout.level is the id LevelActivity posts both notifications under.
		mNotificationManager.cancel(R.layout.level);
		
		Intent intent = new Intent(this,TabWidget.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}  
}
