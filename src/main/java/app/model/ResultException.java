/*
 * A checked exception type that adds no fields or methods.
 */
package app.model;

public class ResultException extends Exception {

}
