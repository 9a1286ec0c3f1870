/*
 * Handles the consent form's events: it shows the form once loaded, and on close saves the chosen
 * status by name and drops the form from the shared holder.
 */
package app.ads;

import app.scan.prefs.ScannerSettings;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

public class ConsentFormCallback extends ConsentFormListener
{
  public final ConsentHolder holder;

  public ConsentFormCallback(ConsentHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
  {
    ScannerSettings.getInstance().prefs.edit().putString("policy_admob_eu", consentStatus.name()).apply();
    this.holder.form = null;
  }

  @Override
  public void onConsentFormError(String s)
  {
  }

  @Override
  public void onConsentFormLoaded()
  {
    // The form is read from the holder, so it must be stored there before load is called.
    this.holder.form.show();
  }

  @Override
  public void onConsentFormOpened()
  {
  }
}
