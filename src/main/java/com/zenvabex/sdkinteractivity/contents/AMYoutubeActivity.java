package com.zenvabex.sdkinteractivity.contents;

/**
 * Plays the YouTube video whose id is the extra "youtube", in a web view of its player page.
 */
public class AMYoutubeActivity extends AMWebViewActivity {

	@Override
	protected String getUrl() {
		return "https://www.youtube.com/embed/" + getIntent().getStringExtra("youtube");
	}
}
