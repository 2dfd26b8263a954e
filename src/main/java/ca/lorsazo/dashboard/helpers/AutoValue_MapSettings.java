/*
 * Moves the three MapSettings integers through a Parcel as plain ints, read back in the same order
 * they are written.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_MapSettings extends $AutoValue_MapSettings {
  public static final Parcelable.Creator<AutoValue_MapSettings> CREATOR = new Parcelable.Creator<AutoValue_MapSettings>() {
    @Override
    public AutoValue_MapSettings createFromParcel(Parcel source) {
      // Order is the contract: values written as 5, 40, 3 come back as locationServerSendsSeconds
      // 5, maximumSpeedBeforeTeleport 40 and noRequestsGate 3. Reordering either side would swap
      // fields with no error.
      return new AutoValue_MapSettings(
        (Integer) source.readInt()
      ,(Integer) source.readInt()
      ,(Integer) source.readInt()
      );
    }

    @Override
    public AutoValue_MapSettings[] newArray(int size) {
      return new AutoValue_MapSettings[size];
    }
  };

  AutoValue_MapSettings(
      Integer locationServerSendsSeconds,
      Integer maximumSpeedBeforeTeleport,
      Integer noRequestsGate) {
    super(locationServerSendsSeconds, maximumSpeedBeforeTeleport, noRequestsGate);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each Integer is unboxed, so none of the three may be null.
    dest.writeInt(this.locationServerSendsSeconds());
    dest.writeInt(this.maximumSpeedBeforeTeleport());
    dest.writeInt(this.noRequestsGate());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
