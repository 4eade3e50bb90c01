/*
 * Request kinds that ParamsProvider implementations switch on to choose which parameters to
 * return.
 */
package evdenor.core;

public enum RequestType2 {
  REGISTER, UNREGISTER, ENGAGEMENT, EVENT, UNKNOWN
}
