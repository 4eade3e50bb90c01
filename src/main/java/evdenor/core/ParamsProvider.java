package evdenor.core;

import java.util.Map;

/**
 * Collects data from various classes and returns an aggregated bundle as requested.
 */
public interface ParamsProvider {

  /**
   * @param requestType2 The type of request for which the parameters should be returned.
   * @return A map with request body parameters.
   */
  Map<String, String> getParams(RequestType2 requestType2);
}
