/*
 * Converts Courier.Location coordinates to and from a JSON object with latitude and longitude
 * keys, and holds the concrete Location type that reading builds. Both coordinates are nullable
 * Doubles, so a missing or null entry leaves that coordinate null, and an unknown key changes
 * neither.
 */
package ca.lorsazo.dashboard.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Courier_Location extends $AutoValue_Courier_Location {
  AutoValue_Courier_Location(final Double latitude, final Double longitude) {
    super(latitude, longitude);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Courier.Location> {
    private final TypeAdapter<Double> latitudeAdapter;
    private final TypeAdapter<Double> longitudeAdapter;
    /**
     * Each read starts from these, so {"latitude":43.6} yields latitude 43.6 and longitude null.
     */
    private Double defaultLatitude = null;
    private Double defaultLongitude = null;

    public GsonTypeAdapter(Gson gson) {
      this.latitudeAdapter = gson.getAdapter(Double.class);
      this.longitudeAdapter = gson.getAdapter(Double.class);
    }

    @Override
    public void write(final JsonWriter writer, final Courier.Location object) throws IOException {
      // Null locations are written as JSON null, which read turns back into null.
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("latitude");
      // Both keys are written in this order even when a coordinate is null.
      this.latitudeAdapter.write(writer, object.latitude());
      writer.name("longitude");
      this.longitudeAdapter.write(writer, object.longitude());
      writer.endObject();
    }

    @Override
    public Courier.Location read(final JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }
      reader.beginObject();
      Double latitude = this.defaultLatitude;
      Double longitude = this.defaultLongitude;
      while (reader.hasNext()) {
        final String _name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        switch (_name) {
          case "latitude": {
            latitude = this.latitudeAdapter.read(reader);
            continue;
          }
          case "longitude": {
            longitude = this.longitudeAdapter.read(reader);
            continue;
          }
          default: {
            // Extra keys such as altitude are skipped along with their whole value.
            reader.skipValue();
          }
        }
      }
      reader.endObject();
      return new AutoValue_Courier_Location(latitude, longitude);
    }
  }
}
