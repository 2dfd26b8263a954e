/*
 * Converts Courier.Job values to and from JSON objects keyed orderNumber, jobType, status,
 * updatedTime and address, and holds the concrete Job type that reading builds. Writing emits all
 * five keys in that order. Reading takes them in any order, ignores unknown keys and JSON nulls,
 * and leaves absent ones at their defaults. The enum and address values go through whatever
 * adapters the given Gson instance returns for those types.
 */
package ca.lorsazo.dashboard.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Courier_Job extends $AutoValue_Courier_Job {
  AutoValue_Courier_Job(
      final int orderNumber,
      final Courier.Job.JobType jobType,
      final Courier.Job.Status status,
      final long updatedTime,
      final Courier.Location address) {
    super(orderNumber, jobType, status, updatedTime, address);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Courier.Job> {
    private final TypeAdapter<Integer> orderNumberAdapter;
    private final TypeAdapter<Courier.Job.JobType> jobTypeAdapter;
    private final TypeAdapter<Courier.Job.Status> statusAdapter;
    private final TypeAdapter<Long> updatedTimeAdapter;
    private final TypeAdapter<Courier.Location> addressAdapter;
    /**
     * Defaults used when a key is absent or null: orderNumber 0 and updatedTime 0L for the
     * primitives, null for the rest.
     */
    private int defaultOrderNumber = 0;
    private Courier.Job.JobType defaultJobType = null;
    private Courier.Job.Status defaultStatus = null;
    private long defaultUpdatedTime = 0L;
    private Courier.Location defaultAddress = null;

    public GsonTypeAdapter(Gson gson) {
      // A boxed Integer adapter serves the int orderNumber, so values are boxed on write and
      // unboxed on read.
      this.orderNumberAdapter = gson.getAdapter(Integer.class);
      this.jobTypeAdapter = gson.getAdapter(Courier.Job.JobType.class);
      this.statusAdapter = gson.getAdapter(Courier.Job.Status.class);
      this.updatedTimeAdapter = gson.getAdapter(Long.class);
      this.addressAdapter = gson.getAdapter(Courier.Location.class);
    }

    @Override
    public void write(final JsonWriter writer, final Courier.Job object) throws IOException {
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("orderNumber");
      this.orderNumberAdapter.write(writer, object.orderNumber());
      writer.name("jobType");
      this.jobTypeAdapter.write(writer, object.jobType());
      writer.name("status");
      this.statusAdapter.write(writer, object.status());
      writer.name("updatedTime");
      this.updatedTimeAdapter.write(writer, object.updatedTime());
      writer.name("address");
      this.addressAdapter.write(writer, object.address());
      writer.endObject();
    }

    @Override
    public Courier.Job read(final JsonReader reader) throws IOException {
      // A JSON null in place of the object returns a null Job, matching the nullValue written for
      // a null Job.
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }
      reader.beginObject();
      int orderNumber = this.defaultOrderNumber;
      Courier.Job.JobType jobType = this.defaultJobType;
      Courier.Job.Status status = this.defaultStatus;
      long updatedTime = this.defaultUpdatedTime;
      Courier.Location address = this.defaultAddress;
      while (reader.hasNext()) {
        final String _name = reader.nextName();
        // Skipping null values keeps the unboxing into int and long from failing;
        // {"orderNumber":null,"updatedTime":5} gives orderNumber 0 and updatedTime 5.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        switch (_name) {
          case "orderNumber": {
            orderNumber = this.orderNumberAdapter.read(reader);
            continue;
          }
          case "jobType": {
            jobType = this.jobTypeAdapter.read(reader);
            continue;
          }
          case "status": {
            status = this.statusAdapter.read(reader);
            continue;
          }
          case "updatedTime": {
            updatedTime = this.updatedTimeAdapter.read(reader);
            continue;
          }
          case "address": {
            address = this.addressAdapter.read(reader);
            continue;
          }
          // Unrecognised keys are skipped along with any nested value, and the loop then moves on
          // to the next key.
          default: {
            reader.skipValue();
          }
        }
      }
      reader.endObject();
      return new AutoValue_Courier_Job(orderNumber, jobType, status, updatedTime, address);
    }
  }
}
