package c.c.a.d;

import android.os.Bundle;
import android.os.RemoteException;

import app.scan.utils.AdUtils;

import c.c.b.b.a.b0.a_2;
import c.c.b.b.c.q.e_2;
import c.c.b.b.f.a.gh;
import c.c.b.b.f.a.sk2;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class h extends a_2 {
  public final AbstractAdViewAdapter a;

  public h(AbstractAdViewAdapter adapter) {
    a = adapter;
  }

  // Reads the ad's metadata bundle and forwards it to the mediation listener.
  @Override
  public final void c() {
      // Metadata is forwarded only when both adapter values are present; otherwise nothing is
      // sent.
      if (AbstractAdViewAdapter.zzb(this.a) != null && AbstractAdViewAdapter.zza(this.a) != null) {
          sk2 internalAd = AbstractAdViewAdapter.zzb(this.a).a;

          // an empty bundle is forwarded when no metadata can be read
          Bundle extras = new Bundle();
          try {
              if (internalAd.e != null) {
                  // A remote failure here leaves the empty bundle, so the listener is still
                  // notified.
                  extras = internalAd.e.E();
              }
          } catch (RemoteException e) {
              e_2.E2("#007 Could not call remote method.", e);
          }

          gh listener = (gh) AbstractAdViewAdapter.zza(this.a);
          // The main-thread check runs before any remote call to the listener.
          AdUtils.checkMainThread("#008 Must be called on the main UI thread.");
          e_2.I2("Adapter called onAdMetadataChanged.");
          try {
              // Failure to reach the listener is logged, not rethrown.
              listener.a.e0(extras);
          } catch (RemoteException e) {
              e_2.E2("#007 Could not call remote method.", e);
          }
      }
  }
}
