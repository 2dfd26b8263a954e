/*
 * Converts DeliverySummary pairs of a Courier and its MapSettings to and from a JSON object with
 * courier and mapSettings keys, and holds the concrete DeliverySummary type that reading builds.
 * Both parts are handed to whatever adapters the given Gson instance supplies for Courier and
 * MapSettings, so the nesting and field names inside them are decided there.
 */
package ca.lorsazo.dashboard.models;

import ca.lorsazo.dashboard.helpers.MapSettings;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_DeliverySummary extends $AutoValue_DeliverySummary {
  AutoValue_DeliverySummary(final Courier courier, final MapSettings mapSettings) {
    super(courier, mapSettings);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<DeliverySummary> {
    private final TypeAdapter<Courier> courierAdapter;
    private final TypeAdapter<MapSettings> mapSettingsAdapter;
    /**
     * A key that is missing or JSON null leaves its part null in the result.
     */
    private Courier defaultCourier = null;
    private MapSettings defaultMapSettings = null;

    public GsonTypeAdapter(Gson gson) {
      this.courierAdapter = gson.getAdapter(Courier.class);
      this.mapSettingsAdapter = gson.getAdapter(MapSettings.class);
    }

    @Override
    public void write(final JsonWriter writer, final DeliverySummary object) throws IOException {
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("courier");
      this.courierAdapter.write(writer, object.courier());
      writer.name("mapSettings");
      this.mapSettingsAdapter.write(writer, object.mapSettings());
      writer.endObject();
    }

    @Override
    public DeliverySummary read(final JsonReader reader) throws IOException {
      // An explicit JSON null yields a null summary rather than one with two null parts.
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }
      reader.beginObject();
      Courier courier = this.defaultCourier;
      MapSettings mapSettings = this.defaultMapSettings;
      while (reader.hasNext()) {
        final String _name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        switch (_name) {
          case "courier": {
            courier = this.courierAdapter.read(reader);
            continue;
          }
          case "mapSettings": {
            mapSettings = this.mapSettingsAdapter.read(reader);
            continue;
          }
          // Keys other than the two known ones are skipped with their whole value, so
          // {"v":2,"mapSettings":null} gives a summary whose courier and mapSettings are both
          // null.
          default: {
            reader.skipValue();
          }
        }
      }
      reader.endObject();
      return new AutoValue_DeliverySummary(courier, mapSettings);
    }
  }
}
