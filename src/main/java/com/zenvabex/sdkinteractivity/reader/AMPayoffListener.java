package com.zenvabex.sdkinteractivity.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.digimarc.dms.resolver.Payload;
import com.digimarc.dms.resolver.ResolveResult;
import com.digimarc.dms.resolver.StandardPayoff;

/**
 * Takes the payloads the readers do not know and hands each back, as a ResolveResult, to
 * onStandardPayoffResolved on the main thread while the listener is started. The payoff names no
 * service of its own, so the SDK's resolver (AMResolverAPI) resolves the payload itself.
 */
public abstract class AMPayoffListener {

	protected Context mContext;
	private Handler handler;
	private Boolean started = false;
	private Resolver resolver = new Resolver();

	public AMPayoffListener(Context context) {
		mContext = context;
	}

	public abstract void onStandardPayoffResolved(ResolveResult result);

	public void start(Activity activity) {
		handler = new Handler(activity.getMainLooper());
		started = true;
	}

	/**
	 * Payloads still waiting are dropped.
	 */
	public void stop(Activity activity) {
		started = false;
	}

	public Resolver getResolver() {
		return resolver;
	}

	public class Resolver {

		public void resolve(final Payload payload) {
			if (!started) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (started) {
						onStandardPayoffResolved(new ResolveResult(payload, new StandardPayoff("")));
					}
				}
			});
		}
	}
}
