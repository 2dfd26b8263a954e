/*
 * Converts Courier values to and from JSON objects with Gson and holds the concrete Courier type
 * that reading builds. The constructor looks up the delegate adapters once per Gson instance.
 * Write then emits the seven properties in a fixed order, while read accepts them in any order,
 * starting each from a default and overwriting it for each matching key. Location and jobs go
 * through whatever adapters that Gson holds for Courier.Location and for a list of Courier.Job.
 */
package ca.lorsazo.dashboard.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_Courier extends $AutoValue_Courier {
  AutoValue_Courier(
      final String id,
      final String name,
      final Integer orderNumber,
      final int totalDeliveries,
      final long joinDate,
      final Courier.Location location,
      final List<Courier.Job> jobs) {
    super(id, name, orderNumber, totalDeliveries, joinDate, location, jobs);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Courier> {
    private final TypeAdapter<String> idAdapter;
    private final TypeAdapter<String> nameAdapter;
    private final TypeAdapter<Integer> orderNumberAdapter;
    private final TypeAdapter<Integer> totalDeliveriesAdapter;
    private final TypeAdapter<Long> joinDateAdapter;
    private final TypeAdapter<Courier.Location> locationAdapter;
    private final TypeAdapter<List<Courier.Job>> jobsAdapter;
    /**
     * Starting values for every read: a key that is absent or holds JSON null leaves its property
     * here, so totalDeliveries and joinDate come out as 0 and the rest as null.
     */
    private String defaultId = null;
    private String defaultName = null;
    private Integer defaultOrderNumber = null;
    private int defaultTotalDeliveries = 0;
    private long defaultJoinDate = 0L;
    private Courier.Location defaultLocation = null;
    private List<Courier.Job> defaultJobs = null;

    public GsonTypeAdapter(Gson gson) {
      this.idAdapter = gson.getAdapter(String.class);
      this.nameAdapter = gson.getAdapter(String.class);
      this.orderNumberAdapter = gson.getAdapter(Integer.class);
      this.totalDeliveriesAdapter = gson.getAdapter(Integer.class);
      this.joinDateAdapter = gson.getAdapter(Long.class);
      this.locationAdapter = gson.getAdapter(Courier.Location.class);
      // getParameterized describes List<Courier.Job>, so Gson returns a collection adapter that
      // passes each element to the Job adapter; the cast is unchecked because the token's type is
      // a wildcard.
      this.jobsAdapter = (TypeAdapter<List<Courier.Job>>) gson.getAdapter(
              TypeToken.getParameterized(List.class, Courier.Job.class)
      );
    }

    @Override
    public void write(final JsonWriter writer, final Courier object) throws IOException {
      // A null Courier becomes JSON null, which read turns back into null.
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("id");
      this.idAdapter.write(writer, object.id());
      writer.name("name");
      this.nameAdapter.write(writer, object.name());
      writer.name("orderNumber");
      this.orderNumberAdapter.write(writer, object.orderNumber());
      writer.name("totalDeliveries");
      this.totalDeliveriesAdapter.write(writer, object.totalDeliveries());
      writer.name("joinDate");
      this.joinDateAdapter.write(writer, object.joinDate());
      writer.name("location");
      this.locationAdapter.write(writer, object.location());
      writer.name("jobs");
      this.jobsAdapter.write(writer, object.jobs());
      writer.endObject();
    }

    @Override
    public Courier read(final JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }
      reader.beginObject();
      String id = this.defaultId;
      String name = this.defaultName;
      Integer orderNumber = this.defaultOrderNumber;
      int totalDeliveries = this.defaultTotalDeliveries;
      long joinDate = this.defaultJoinDate;
      Courier.Location location = this.defaultLocation;
      List<Courier.Job> jobs = this.defaultJobs;
      while (reader.hasNext()) {
        final String _name = reader.nextName();
        // Null values are consumed and ignored, which also keeps the Integer and Long adapters
        // from handing null to the int and long locals; {"totalDeliveries":null} leaves it at 0.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        // If a key repeats, its last value wins.
        switch (_name) {
          case "id": {
            id = this.idAdapter.read(reader);
            continue;
          }
          case "name": {
            name = this.nameAdapter.read(reader);
            continue;
          }
          case "orderNumber": {
            orderNumber = this.orderNumberAdapter.read(reader);
            continue;
          }
          case "totalDeliveries": {
            totalDeliveries = this.totalDeliveriesAdapter.read(reader);
            continue;
          }
          case "joinDate": {
            joinDate = this.joinDateAdapter.read(reader);
            continue;
          }
          case "location": {
            location = this.locationAdapter.read(reader);
            continue;
          }
          case "jobs": {
            jobs = this.jobsAdapter.read(reader);
            continue;
          }
          // Unknown keys are skipped with their whole value, nested objects included, so
          // {"id":"a","extra":[1,2]} yields id "a" and every other property at its default.
          default: {
            reader.skipValue();
          }
        }
      }
      reader.endObject();
      return new AutoValue_Courier(id, name, orderNumber, totalDeliveries, joinDate, location, jobs);
    }
  }
}
