/*
 * Holds a route as lists of LatLng points plus a list of integer distances, and lets Android pass
 * it between components as a Parcelable. writeToParcel and createFromParcel must handle path and
 * then distance in the same order, because a Parcel is read back sequentially.
 */
package ca.lorsazo.dashboard.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

final class AutoValue_GoogleDirections extends $AutoValue_GoogleDirections {
  public static final Parcelable.Creator<AutoValue_GoogleDirections> CREATOR
          = new Parcelable.Creator<AutoValue_GoogleDirections>() {
    @Override
    public AutoValue_GoogleDirections createFromParcel(Parcel in) {
      return new AutoValue_GoogleDirections(
          in.readArrayList(LatLng.class.getClassLoader()),
          in.readArrayList(Integer.class.getClassLoader()));
    }

    @Override
    public AutoValue_GoogleDirections[] newArray(int size) {
      return new AutoValue_GoogleDirections[size];
    }
  };

  AutoValue_GoogleDirections(
      final List<List<LatLng>> path,
      final List<Integer> distance) {
    super(path, distance);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(path());
    dest.writeList(distance());
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }
}
