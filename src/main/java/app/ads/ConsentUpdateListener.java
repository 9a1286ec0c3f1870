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

  public ConsentUpdateListener(ConsentHolder paramConsentHolder)
  {
    this.holder = paramConsentHolder;
  }

  @Override
  public void a(String paramString)
  {
  }

  @Override
  public void b(ConsentStatus consentStatus)
  {
    // The status name is saved first, so later ad requests read the newest consent choice.
    ScannerSettings.getInstance().preferences.edit().putString("policy_admob_eu", consentStatus.name()).apply();
    // A form is built and loaded only while consent is unknown.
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
      ConsentForm.Builder builder1 = new ConsentForm.Builder(context, url);
      ConsentFormCallback consentFormCallback = new ConsentFormCallback(consentHolder);
      builder1.listener = consentFormCallback;
      // Chained assignment: both the personalized and non-personalized options are offered.
      boolean bool = builder1.personalizedAdsOption = true;
      builder1.nonPersonalizedAdsOption = bool;
      ConsentForm consentForm = new ConsentForm(builder1, null);
      consentHolder.form = consentForm;
      ConsentForm.LoadState loadState = consentForm.loadState;
      // A form already loading reports an error, and a loaded one is shown at once. Otherwise the
      // bundled asset page starts loading.
      if (loadState == ConsentForm.LoadState.LOADING)
      {
        consentForm.listener.b("Cannot simultaneously load multiple consent forms.");
      }
      else if (loadState == ConsentForm.LoadState.LOADED)
      {
        consentForm.listener.c();
      }
      else
      {
        consentForm.loadState = ConsentForm.LoadState.LOADING;
        consentForm.webView.loadUrl("file:///android_asset/consentform.html");
      }
    }
  }
}
