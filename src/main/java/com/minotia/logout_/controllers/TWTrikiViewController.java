/*
 * Runs a 3x3 quiz board (triki). Each of the nine cells shows an image from config, and tapping an
 * unanswered cell opens a TrikiDialog question. The answer adds the cell's 1-based id to the hit
 * list aciertos or the miss list fallos. A correct answer wins when the hits complete any of eight
 * rows, columns or diagonals; once hits and misses together cover nine cells, the game is lost,
 * and the matching result dialog appears. clickBlocked holds off new taps while a question or flip
 * is in progress, and the two MediaPlayer fields are released before each new sound and on
 * destroy.
 */
package com.minotia.logout_.controllers;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.minotia.logout_.R;
import com.minotia.logout_.structures.TWTrikiObject;

import java.util.ArrayList;
import java.util.HashMap;

public class TWTrikiViewController extends ShareableEvent implements Animation.AnimationListener, DialogInterface.OnDismissListener{

	public boolean shouldOpenModule;
	public boolean userCanWinPoints;
	public boolean userCanLosePoints;
	public int winPoints, losePoints;
	public int openModule;

	private String initialImage;
    ArrayList<TWTrikiObject> trikiItems;
     /**
      * The 1-based cell id of the open question. TrikiDialog and onResponse subtract 1 from it to
      * index trikiItems, so it must be set before the dialog is created.
      */
     int showingQuestionId;
    /**
     * Both lists hold 1-based cell ids. A tapped cell that is already in either list is refused,
     * and fixed cells go into aciertos at setup.
     */
    private ArrayList<Integer> aciertos = new ArrayList<Integer>(), fallos = new ArrayList<Integer>();
    /**
     * The cell views in creation order, so index i-1 holds cell i, matching the ids used in
     * aciertos, fallos and possibleSolutions.
     */
    private ArrayList<ImageView> trikiViews = new ArrayList<ImageView>();
    /**
     * The eight winning triples of cell ids, built once in onCreate.
     */
    private ArrayList<int[]> possibleSolutions;

	private ImageView clickedView, successTickView, failTickView;
	private Animation turnAnimation, successTickAnimation, failTickAnimation;
    private MediaPlayer mediaPlayer, mediaPlayer2;

    /**
     * Set when a question opens. It is cleared by onAnimationEnd after the first flip half, or by
     * onDismiss if no flip is running.
     */
    private boolean clickBlocked;
    
    /**
     * The outcome of the last answer, read by onAnimationEnd to choose which face the flipped cell
     * shows.
     */
    private boolean success;

    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.event_triki);
        
        this.possibleSolutions = this.generatePossibleSolutions();
        
        HashMap<String, Object> config = this.dictionaryFromJSONtoSpecialEvents();
        // Without a config.json the screen has already closed.
        if (config == null) return;
        
        // Builds the nine cells and their tap handlers, so a missing config leaves the board empty
        // because of the early return above.
        this.initConfigValues( config );
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        successTickView = (ImageView) findViewById(R.id.triki_acierto);
        failTickView = (ImageView) findViewById(R.id.triki_fallo);
        
        successTickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_tick);
        failTickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_tick);
        
        turnAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.turn1_triki_element);
        turnAnimation.setAnimationListener(this);
        
        // In share mode the share menu opens over the board.
        if (invokeEvent.shareSelected == true){
        	this.displayShareMenu();
        }
	}
	
	/**
	 * get and set all configuration values necessary to render this event
	 * 
	 * @param config
	 */
	private void initConfigValues(HashMap<String, Object> config) {
		
        this.initialImage = (String) config.get("initialImage");
        this.trikiItems = (ArrayList<TWTrikiObject>) config.get("trikiItems");
        // These three flags are unboxed from the map, so the keys must be present with Boolean
        // values.
        this.userCanWinPoints = (Boolean) config.get("userCanWinPoints");
        this.userCanLosePoints = (Boolean) config.get("userCanLosePoints");
        this.shouldOpenModule = (Boolean) config.get("shouldOpenModule");
        
        // The point counts and module id are read only when their flag is set; otherwise they keep
        // the default 0.
        if (this.userCanWinPoints){
        	this.winPoints = (Integer) config.get("winPoints");
        }
        if (this.userCanLosePoints){
        	this.losePoints = (Integer) config.get("losePoints");
        }
        if(this.shouldOpenModule){
        	this.openModule = (Integer) config.get("openModule");
        }
        
        ImageView trikiBackground = (ImageView) findViewById(R.id.trikiBackground);
        
    	Bitmap initialImageBm = BitmapFactory.decodeFile(this.initialImage);
    	trikiBackground.setImageBitmap(initialImageBm);
    	
    	/** create the views for each element and add a click listener */
        for (int i = 1; i <= 9; i++){

        	// A final copy, so each click listener captures its own cell id rather than the loop
        	// variable.
        	final int id = i;
        	
        	String trikiStringId = "trikiElement"+i;
    		// Resolves the view id from its resource name at runtime, since the cells are numbered
    		// by name in the layout.
    		int resId = this.getResources().getIdentifier(trikiStringId, "id", getPackageName());
    		
    		ImageView trikiElement = (ImageView) findViewById(resId);
    		trikiViews.add(trikiElement);
    		
    		//get drawable for element
    		String imagePath = this.trikiItems.get(i-1).detailedImaged;
        	Bitmap bm = BitmapFactory.decodeFile(imagePath);
    		trikiElement.setImageBitmap(bm);

    		// A fixed cell is claimed from the start: it counts in the lines, and a tap on it is
    		// refused like a tap on an answered cell.
    		if (this.trikiItems.get(i-1).isFixedObject){
    			aciertos.add(id);
    			trikiElement.setImageResource(R.drawable.triki_success);
    		}

    		//add click listener
        	trikiElement.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (clickBlocked){
						return;
					}
					
					// A cell that was answered or fixed plays the refusal sound and opens no
					// question.
					if (aciertos.contains(id) || fallos.contains(id)){
						TWTrikiViewController.this.onRepeatQuestion();
						return;
					}
					
					// Blocks taps before the dialog opens, so a quick second tap cannot open
					// another question. The cell and its id are stored for the answer handlers.
					TWTrikiViewController.this.clickBlocked = true;
					TWTrikiViewController.this.clickedView = (ImageView) v;
					TWTrikiViewController.this.showingQuestionId = id;
					TWTrikiViewController.this.showQuestion();
				}
			});
        	
        }
	}
	
	/**
	 * show question modal with the element's image, question and 2 possible answers
	 */
	private void showQuestion(){
		// The dialog reads showingQuestionId and trikiItems while it builds, and it registers this
		// activity as its dismiss listener.
		TrikiDialog dialog = new TrikiDialog(this);
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_ShowQuestion;
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        
        // Frees any earlier sounds before creating a new player, so only the current players are
        // held.
        this.releaseMediaPlayers();
		mediaPlayer = MediaPlayer.create(this, R.raw.triki_appear);
		mediaPlayer.start();
    }
	

	@Override
	protected void onDestroy() {
		this.releaseMediaPlayers();
		
		super.onDestroy();
	}
	
	/**
	 * when user answer the question
	 * @param answer 0 for first answer, 1 for second answer
	 */
	public void onResponse(int answer){
		// answer is 0 for the first button and 1 for the second, and it is compared directly with
		// the item's okAnswer.
		int okAnswer = trikiItems.get(showingQuestionId-1).okAnswer;
		
		if (okAnswer == answer){
			this.onSuccess();
		}
		else{
			this.onFail();
		}
	}

	/**
	 * success behavior:
	 * 		play sounds and show animations, 
	 * 		register ok in aciertos collection 
	 * 		evaluate if user won or lost the game
	 */
	private void onSuccess() {
		this.success = true;
		
		aciertos.add(showingQuestionId);
		
		//play sounds and show tick
		this.releaseMediaPlayers();
		mediaPlayer = MediaPlayer.create(this, R.raw.triki_positivo);
		mediaPlayer.start();
		mediaPlayer2 = MediaPlayer.create(this, R.raw.triki_giro);
		mediaPlayer2.start();
		successTickView.setVisibility(View.VISIBLE);
		successTickView.startAnimation(successTickAnimation);
		// Starts the first half of the flip. Its end, in onAnimationEnd, swaps the face and
		// unblocks taps.
		clickedView.startAnimation(turnAnimation);
		
		//evaluate if user won the game
		int [] wonSolution = this.detectWonGame();
		if (wonSolution != null){
			Toast.makeText(this, "you won", Toast.LENGTH_SHORT).show();
			
			Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_out);
			// Shows the success face at once, because the result dialog covers the board.
			clickedView.setImageResource(R.drawable.triki_success);

			for (int i=0 ; i<wonSolution.length; i++){
				// Solution ids are 1-based. For the triple {1,5,9}, views 0, 4 and 8 zoom.
				trikiViews.get(wonSolution[i]-1).startAnimation(zoomAnimation);
        	}

			this.displayWonScreen();
			return;
		}

		//evaluate if game lost
		if (this.detectLostGame() == true){
			Toast.makeText(this, "you LOST", Toast.LENGTH_SHORT).show();
			
			Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_out);
			clickedView.setImageResource(R.drawable.triki_fail);
			
			for (Integer failItem : fallos){
				trikiViews.get(failItem-1).startAnimation(zoomAnimation);
			}
			
			this.displayLostScreen();
			return;
		}
		
		clickedView.startAnimation(turnAnimation);
		
	}

	/**
	 * start sounds and show animations
	 * handle if user lost
	 */
	private void onFail() {
		this.success = false;
		fallos.add(showingQuestionId);
		
		this.releaseMediaPlayers();
		mediaPlayer = MediaPlayer.create(this, R.raw.triki_negativo);
		mediaPlayer.start();
		mediaPlayer2 = MediaPlayer.create(this, R.raw.triki_giro);
		mediaPlayer2.start();
		failTickView.setVisibility(View.VISIBLE);
		failTickView.startAnimation(failTickAnimation);
		clickedView.startAnimation(turnAnimation);

		// A miss ends the game only when it fills the board; until then play continues.
		if (this.detectLostGame() == true){
			Toast.makeText(this, "you LOST", Toast.LENGTH_SHORT).show();
			
			Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_out);
			clickedView.setImageResource(R.drawable.triki_fail);
			
			for (Integer failItem : fallos){
				trikiViews.get(failItem-1).startAnimation(zoomAnimation);
			}
			
			this.displayLostScreen();
			return;
		}
		
	}

	private void displayLostScreen() {
    	TrikiLostScreen lostScreen = new TrikiLostScreen(this);
    	lostScreen.show();
    	Window window = lostScreen.getWindow();
    	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	window.setBackgroundDrawableResource(android.R.color.transparent);
		
    	// Hides the board's own close button. The result dialog has its own close, which calls
    	// onButtonClose.
    	this.findViewById(R.id.buttonClose).setVisibility(View.INVISIBLE);
		
	}
	
	private void displayWonScreen() {
    	TrikiWonScreen won_screen = new TrikiWonScreen(this);
    	won_screen.show();
    	Window window = won_screen.getWindow();
    	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	window.setBackgroundDrawableResource(android.R.color.transparent);
		
    	// As in the lost screen, the board's close button is hidden and the result dialog's close
    	// takes over.
    	this.findViewById(R.id.buttonClose).setVisibility(View.INVISIBLE);
		
	}

	/**
	 * on show answered question behaviour:
	 * 		play sound
	 */
	private void onRepeatQuestion() {
		this.releaseMediaPlayers();
		mediaPlayer = MediaPlayer.create(this, R.raw.triki_nopuede);
		mediaPlayer.start();
	}

	/**
	 * if user won the game return winning tuple, null otherwise
	 */
	private int[] detectWonGame() {
		// Fewer than three hits cannot complete a line. Lines are tried in list order and the
		// first full one is returned; for example, hits {2,5,8,4} return {2,5,8}.
		if (aciertos.size() >= 3){
			for (int i=0; i<possibleSolutions.size(); i++){
				int[] solution = possibleSolutions.get(i);
				if( aciertos.contains( solution[0])
						&& aciertos.contains(solution[1])
						&& aciertos.contains(solution[2]) ){
					
					return solution;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * user lost once all 9 elements have been answered
	 */
	private boolean detectLostGame() {
		// Counts hits and misses together, fixed cells included. For example, 6 + 3 = 9 means the
		// board is full.
		if (aciertos.size() + fallos.size() >= 9){
			return true;
		}
		
		return false;
	}

	/**
	 * hard-coded possible solutions for a 3x3 triki
	 */
	private ArrayList<int[]> generatePossibleSolutions() {
		ArrayList<int[]> solutions = new ArrayList<int[]>();
		
		solutions.add(new int[]{1,2,3});
		solutions.add(new int[]{4,5,6});
		solutions.add(new int[]{7,8,9});
		solutions.add(new int[]{1,4,7});
		solutions.add(new int[]{2,5,8});
		solutions.add(new int[]{3,6,9});
		solutions.add(new int[]{1,5,9});
		solutions.add(new int[]{3,5,7});
		
		return solutions;
	}
	
	/**
	 * Releases whichever players exist without clearing the fields. Callers assign new players
	 * right after, or the activity is ending.
	 */
	private void releaseMediaPlayers() {
		if (mediaPlayer != null){
			mediaPlayer.release();
		}
		if (mediaPlayer2 != null){
			mediaPlayer2.release();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		// Only the first flip half has this listener. When it ends, taps reopen and the cell face
		// switches to the result.
		if (animation == this.turnAnimation){
			this.clickBlocked = false;
			
			//change imageview's drawable
			if (success){
				clickedView.setImageResource(R.drawable.triki_success);
			}
			else{
				clickedView.setImageResource(R.drawable.triki_fail);
			}
			
			// A fresh local animation for the second half. It has no listener, so its end does not
			// come back here.
			Animation turnAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.turn2_triki_element);
			clickedView.startAnimation(turnAnimation);
		}
	}
	

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		Log.d("EVENT", "on dismiss: "+ turnAnimation.hasStarted() + turnAnimation.hasEnded() + turnAnimation.isInitialized());
		
		/**
		 * if user dismissed question, blocking animation will never be finished, so we need to unblock it
		 */
		if (!turnAnimation.hasStarted() || turnAnimation.hasEnded()){
			this.clickBlocked = false;
		}
	}

}
