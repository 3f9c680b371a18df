/*
 * A class with no fields or methods, so its instances carry no data.
 */
package app.model;

public class EmptyModel {
}
