/*
 * Chooses a Gson TypeAdapter for the app's value models. Gson calls create for each type it must
 * read or write, and this factory answers with the adapter that the matching model class supplies
 * through its static typeAdapter(gson), or with null when the type is none of the listed models.
 * It is obtained through AutoValueGsonAdapterFactory.create() and keeps no state of its own.
 */
package ca.lorsazo.dashboard;

import ca.lorsazo.dashboard.helpers.Delivery;
import ca.lorsazo.dashboard.helpers.MapSettings;
import ca.lorsazo.dashboard.helpers.OrderDetailed;
import ca.lorsazo.dashboard.helpers.Taxes;
import ca.lorsazo.dashboard.models.Courier;
import ca.lorsazo.dashboard.models.DeliverySummary;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Register generated adapters with Gson
 */
public final class AutoValueGson_AutoValueGsonAdapterFactory extends AutoValueGsonAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only the raw class is compared, so generic parameters of the requested type play no
        // part. isAssignableFrom is true for a listed class and for any of its subclasses, so a
        // request for a concrete model subclass still lands on its declared model's adapter.
        Class<? super T> rawType = type.getRawType();
        // Branches are tried top to bottom and the first match wins; order would only matter if
        // one listed type were a supertype of another.
        if (MapSettings.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) MapSettings.typeAdapter(gson);
        }
        if (Delivery.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Delivery.typeAdapter(gson);
        }
        if (OrderDetailed.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderDetailed.typeAdapter(gson);
        }
        if (OrderDetailed.Restaurant.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderDetailed.Restaurant.typeAdapter(gson);
        }
        if (OrderDetailed.LineItem.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderDetailed.LineItem.typeAdapter(gson);
        }
        if (OrderDetailed.LineItem.Option.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderDetailed.LineItem.Option.typeAdapter(gson);
        }
        if (OrderDetailed.Totals.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderDetailed.Totals.typeAdapter(gson);
        }
        if (OrderDetailed.Customer.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderDetailed.Customer.typeAdapter(gson);
        }
        if (Taxes.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Taxes.typeAdapter(gson);
        }
        if (DeliverySummary.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) DeliverySummary.typeAdapter(gson);
        }
        if (Courier.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Courier.typeAdapter(gson);
        }
        if (Courier.Job.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Courier.Job.typeAdapter(gson);
        }
        if (Courier.Location.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Courier.Location.typeAdapter(gson);
        }
        // Null is Gson's signal that this factory does not handle the type, so Gson moves on to
        // its other factories.
        return null;
    }
}
