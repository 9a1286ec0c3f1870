/*
 * Handles the result of a consent information update. It saves the status name under the same
 * preference key the form callback uses. Only when the status is UNKNOWN does it build and load a
 * consent form so the user can choose. A failed update stores nothing.
 */
package app.ads;

import android.content.Context;

import app.scan.prefs.ScannerSettings;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentUpdateListener
  implements ConsentInfoUpdateListener
{
  public final ConsentHolder holder;

  public ConsentUpdateListener(ConsentHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public void onFailedToUpdateConsentInfo(String reason)
  {
  }

  @Override
  public void onConsentInfoUpdated(ConsentStatus consentStatus)
  {
    ScannerSettings.getInstance().prefs.edit().putString("policy_admob_eu", consentStatus.name()).apply();
    if (consentStatus == ConsentStatus.UNKNOWN)
    {
      ConsentHolder consentHolder = this.holder;
      Context context = consentHolder.context;
      URL url = null;
      try
      {
        url = new URL("https://www.google.com/about/company/user-consent-policy/");
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
      ConsentForm.Builder builder = new ConsentForm.Builder(context, url);
      ConsentFormCallback consentFormCallback = new ConsentFormCallback(consentHolder);
      // Offers both personalized and non-personalized choices; the close callback records
      // whichever the user picks.
      ConsentForm consentForm = builder.withListener(consentFormCallback).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
      // Stored before load so that onConsentFormLoaded in the callback can find the form and show
      // it.
      consentHolder.form = consentForm;
      consentForm.load();
    }
  }
}
