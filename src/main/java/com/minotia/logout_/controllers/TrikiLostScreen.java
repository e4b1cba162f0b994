/*
 * A full-screen result dialog for a lost triki game that cannot be cancelled. It shows the points
 * lost when losing points is enabled, or hides that row, and it hides the go-to-module button when
 * no module is configured. Close hands off to the activity's onButtonClose, and the other button
 * opens the configured module through the SDK.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;

public class TrikiLostScreen extends Dialog {

	public Button 	yes, 
					no;
	
	public TWTrikiViewController trikiEventActivity;
	
    public TrikiLostScreen(Activity a) {
        super(a);
        
        this.trikiEventActivity = (TWTrikiViewController) a;
        this.setOnDismissListener(this.trikiEventActivity);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The back key cannot dismiss it, so the player leaves through one of its buttons.
		setCancelable(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event_triki_lost_screen);
        
        setButtons();
        setTexts();
	}
    
	private void setTexts() {
		if (this.trikiEventActivity.userCanLosePoints){
			TextView points = (TextView) findViewById(R.id.textLostPoints);
	        String text = String.valueOf(this.trikiEventActivity.losePoints);
	        points.setText(text);
		}
		else{
			// With losing points disabled, the whole points row is removed from the layout.
			this.findViewById(R.id.layoutLostPoints).setVisibility(View.GONE);
		}
		
		if (this.trikiEventActivity.shouldOpenModule == false){
			this.findViewById(R.id.goPoints).setVisibility(View.GONE);
		}
		
	}

	private void setButtons() {
		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrikiLostScreen.this.onButtonClose(v);
			}
		});
		
		// The listener is attached even when setTexts hides the button, and a hidden button takes
		// no taps.
		findViewById(R.id.goPoints).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrikiLostScreen.this.onGoPoints(v);
			}
		});
		
	}
	
	public void onButtonClose(View view){
		this.trikiEventActivity.onButtonClose(view);
	}
	
	public void onGoPoints(View view){
		Toast.makeText(this.trikiEventActivity, "ir a puntos", Toast.LENGTH_SHORT).show();
		
		// openModule is read from config only when shouldOpenModule is true, the same case in
		// which this button is visible.
		InterAppTionSDK.openModuleWithId(this.trikiEventActivity.openModule);
	}

}
