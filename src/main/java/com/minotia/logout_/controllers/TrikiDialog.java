/*
 * Question popup for the triki cell chosen in the activity. It shows the item's image, question
 * and two answer texts from TWTrikiObject. A button press reports 0 or 1 to onResponse and then
 * dismisses the dialog. Any dismissal, including back or an outside tap, reaches the activity's
 * onDismiss, which decides whether taps can resume.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.R;
import com.minotia.logout_.structures.TWTrikiObject;

public class TrikiDialog extends Dialog implements View.OnClickListener{

	public Button 	yes, 
					no;
	
	public TWTrikiViewController trikiEventActivity;
	
    public TrikiDialog(Activity a) {
        super(a);
        
        // The cast requires the owning activity to be a TWTrikiViewController; any other activity
        // throws ClassCastException.
        this.trikiEventActivity = (TWTrikiViewController) a;
        this.setOnDismissListener(this.trikiEventActivity);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature has to be requested before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event_triki_dialog);

        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        
        setQuestionValues();
	}
    
	@Override
	public void onClick(View v) {
		
		// The first button maps to 0 and the second to 1, matching the okAnswer values in
		// onResponse.
		switch (v.getId()) {
        case R.id.btn_yes:
        	this.trikiEventActivity.onResponse(0);
        	break;
        case R.id.btn_no:
        	this.trikiEventActivity.onResponse(1);
        	break;
        default:
        	Toast.makeText(trikiEventActivity, "on default click", Toast.LENGTH_SHORT).show();
            break;
		}
		
		// Dismissing after onResponse means the flip has already started when onDismiss runs, so
		// taps stay blocked until the flip ends.
		this.dismiss();
	}
	
	/**
	 * set images and texts for the selected question
	 */
	private void setQuestionValues() {
		// showingQuestionId is 1-based, so cell 1 reads item 0.
		TWTrikiObject trikiObject = this.trikiEventActivity.trikiItems.get( this.trikiEventActivity.showingQuestionId -1);
		
        ImageView questionImage = (ImageView) findViewById(R.id.questionImage);
        
		String imagePath = trikiObject.detailedImaged;
    	Bitmap bm = BitmapFactory.decodeFile(imagePath);
        questionImage.setImageBitmap(bm);
        
        TextView questionText = (TextView) findViewById(R.id.questionText);
        questionText.setText(trikiObject.questionText);
        
        Button buttonYes = (Button) findViewById(R.id.btn_yes);
        // answerText must hold at least two entries, one for each button.
        buttonYes.setText(trikiObject.answerText.get(0));
        
        Button buttonNo = (Button) findViewById(R.id.btn_no);
        buttonNo.setText(trikiObject.answerText.get(1));

	}

}
