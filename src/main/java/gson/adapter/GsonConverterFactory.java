package gson.adapter;

import com.google.gson.Gson;

import retrofit2.Converter;

/**
 * A converter factory backed by {@link Gson}.
 */
public final class GsonConverterFactory extends Converter.Factory {
  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  /**
   * Private so that instances come only from create(), which checks for null.
   */
  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

}
