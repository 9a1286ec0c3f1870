package app.ads;

import android.graphics.drawable.ColorDrawable;

import app.scan.prefs.ScannerSettings;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentFormCallback extends ConsentFormListener
{
  public final ConsentHolder holder;

  public ConsentFormCallback(ConsentHolder paramConsentHolder)
  {
    this.holder = paramConsentHolder;
  }

  @Override
  public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree)
  {
    // Clearing the form lets a later UNKNOWN status build a new one.
    ScannerSettings.getInstance().preferences.edit().putString("policy_admob_eu", consentStatus.name()).apply();
    this.holder.form = null;
  }

  @Override
  public void b(String s)
  {
  }

  @Override
  public void c()
  {
    ConsentForm consentForm = this.holder.form;
    // Shows only a loaded form, and never for users tagged under the age of consent.
    if (consentForm.loadState != ConsentForm.LoadState.LOADED)
    {
      consentForm.listener.b("Consent form is not ready to be displayed.");
    }
    else
    {
      ConsentInformation information = ConsentInformation.c(consentForm.context);
      boolean underAgeOfConsent;
      // The consent data is read while holding the information object's lock.
      synchronized (information)
      {
        underAgeOfConsent = information.f().underAgeOfConsent;
      }
      if (underAgeOfConsent)
      {
        consentForm.listener.b("Error: tagged for under age of consent");
      }
      else
      {
        // -1 fills both dimensions, and ColorDrawable(0) gives a transparent background.
        consentForm.dialog.getWindow().setLayout(-1, -1);
        consentForm.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        consentForm.dialog.setOnShowListener(new ConsentForm$3(consentForm));
        consentForm.dialog.show();
        // A dialog that did not appear is reported through the listener.
        if (!consentForm.dialog.isShowing())
        {
          consentForm.listener.b("Consent form could not be displayed.");
        }
      }
    }
  }

  @Override
  public void d()
  {
  }
}
