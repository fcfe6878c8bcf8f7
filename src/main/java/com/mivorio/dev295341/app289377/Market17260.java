/*
 * Opens the store page named by the Market17260_sublink string resource. The store is chosen by
 * MarketLauncher in this order: Amazon, then Samsung, then Google Play. Each successful open logs
 * analytics events. The Market category and the session are ended after every branch, including
 * failed ones.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.widget.Toast;

public class Market17260
{
	public void runIntent(Context context)
	{
		String marketSubLink = context.getApplicationContext().getResources().getString(R.string.Market17260_sublink);

		if(MarketLauncher.isAmazon())
		{
			String amazonAppId = MarketLauncher.resolveAmazonId(marketSubLink);
			// An empty Amazon id shows a toast and logs no market events.
			if(amazonAppId.length() > 0)
			{
				String externalUri = "amzn://apps/" + amazonAppId;
				String browserUri = "http://www.amazon.com/gp/mas/dl/" + amazonAppId;
				MarketLauncher.openMarket(context, externalUri, browserUri);
				Analytics.trackEvent("Market", externalUri, null);
				Analytics.logEvent("Market", "Amazon", null);
				Analytics.dispatch();
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if(MarketLauncher.isSamsung())
		{
			String samsungAppLink = MarketLauncher.resolveSamsungId(context, marketSubLink);
			// When no Samsung link resolves, nothing opens and no message is shown.
			if(samsungAppLink != null && !samsungAppLink.equals(""))
			{
				MarketLauncher.openMarket(context, samsungAppLink, samsungAppLink);
				Analytics.trackEvent("Market", samsungAppLink, null);
				Analytics.logEvent("Market", "Samsung Apps", null);
				Analytics.dispatch();
			}
		}
		else
		{
			String externalUri = "market://" + marketSubLink;
			// app details and developer pages live under the "apps/" path of the web store
			String browserUri = (marketSubLink.startsWith("details?") || marketSubLink.startsWith("developer?"))
				? "http://play.google.com/store/apps/" + marketSubLink
				: "http://play.google.com/store/" + marketSubLink;
			MarketLauncher.openMarket(context, externalUri, browserUri);
			Analytics.trackEvent("Market", externalUri, null);
			Analytics.logEvent("Market", "Google Play", null);
			Analytics.dispatch();
		}
		// Runs after every branch, whether or not a store was opened.
		Analytics.endCategory("Market");
		Analytics.endSession();
	}
}
