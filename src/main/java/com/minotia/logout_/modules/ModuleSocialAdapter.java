/*
 * Turns a list of twitter4j statuses into list rows showing the screen name, the text, a relative
 * or dd/MM date and the profile picture. Each getView inflates a new row and starts a thread that
 * downloads the picture, then posts setImageBitmap back to the main looper. ModuleSocial swaps in
 * new results with setList and then calls notifyDataSetChanged.
 */
package com.minotia.logout_.modules;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import twitter4j.Status;

public class ModuleSocialAdapter extends BaseAdapter {
	private Activity actividad;
	private List<Status> tweets;

	/**
	 * Keeps the caller's list reference, not a copy.
	 */
	public ModuleSocialAdapter(Activity actividad, List<Status> tweets) {
		this.actividad = actividad;
		this.tweets = tweets;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = actividad.getLayoutInflater().inflate(R.layout.module_social_tweet, null, true);
		final Status tweet = tweets.get(position);
		Date tweetDate = tweet.getCreatedAt();
		String tweetText = tweet.getText();
		String userName = tweet.getUser().getScreenName();
		final String userImageUrl = tweet.getUser().getBiggerProfileImageURL();

		TextView tweetUserNameView = (TextView)view.findViewById(R.id.tweetUserName);
		TextView tweetTextView = (TextView)view.findViewById(R.id.tweetText);
		TextView tweetDateView = (TextView)view.findViewById(R.id.tweetDate);
		final ImageView tweetUserImageView = (ImageView)view.findViewById(R.id.tweetUserImage);

		tweetUserNameView.setText(userName);
		tweetTextView.setText(tweetText);
		tweetDateView.setText(convertDateToString(tweetDate));

        // Get Bitmap from URL in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap profileBitmap = getBitmapFromURL(userImageUrl);

                // We can only update UI from MainThread
                Handler mainHandler = new Handler(actividad.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A failed download passes null, which leaves the image view empty.
                        tweetUserImageView.setImageBitmap(profileBitmap);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }).start();


		return view;
	}
	
    @Override
    public int getCount() {
        return tweets.size();
    }
 
    @Override
    public Object getItem(int position) {
        return tweets.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list changes.
        return position;
    }

    /**
     * Gives minutes for the last hour, whole hours for the last day, and dd/MM for anything older.
     * For example, a tweet from 90 minutes ago falls in the second band and shows "1 horas".
     */
    public String convertDateToString(Date date) {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();
        // Back one day, then forward 23 hours, lands one hour before now.
        cal.add(Calendar.HOUR_OF_DAY, 23);  // Already moved one day behind
        Date oneHourAgo = cal.getTime();

        String dateString;
        if(date.after(oneHourAgo)) {
            // Integer division rounds down, so 59 minutes 59 seconds shows 59.
            long diffMinutes  = (now.getTime() - date.getTime()) / (60 * 1000);
            dateString = String.valueOf(diffMinutes) + " min";
        } else if (date.after(yesterday)) {
            long diffHours  = (now.getTime() - date.getTime()) / (60 * 60 * 1000);
            dateString = String.valueOf(diffHours) + " horas";
        } else {
            // Uses the device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
            dateString = dateFormat.format(date);
        }
        return dateString;
    }

    /**
     * Returns null on an IOException, or when BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmapFromURL(String urlString) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
     */
    public void setList(List<Status> tweets) {
        this.tweets = tweets;
    }
}
