package app.ads;

import com.renretix.software.admob.AdmobVdo;

/**
 * Keeps the AdmobVdo it was created with; the field never changes.
 */
public class AdmobVdoHolder extends c.c.b.b.a.c0.b_2
{
  public final AdmobVdo vdo;
  
  public AdmobVdoHolder(AdmobVdo paramAdmobVdo)
  {
    this.vdo = paramAdmobVdo;
  }
}
