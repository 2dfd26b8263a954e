package ca.lorsazo.dashboard;

import com.google.gson.TypeAdapterFactory;

/**
 * Type adapter factory for all the AutoValue models
 */
public abstract class AutoValueGsonAdapterFactory implements TypeAdapterFactory {
    /**
     * Returns the generated factory; register it with a GsonBuilder so the model types below get
     * their own adapters.
     */
    public static TypeAdapterFactory create() {
        return new AutoValueGson_AutoValueGsonAdapterFactory();
    }
}
