/*
 * Carries the Context for building the consent form and the form currently in use.
 */
package app.ads;

import android.content.Context;

import com.google.ads.consent.ConsentForm;

public class ConsentHolder {

    public ConsentForm form;
    public Context context;

    public ConsentHolder(Context context) {
        this.context = context;
    }
}
