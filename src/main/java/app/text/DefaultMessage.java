/*
 * A stateless singleton, reached only through INSTANCE.
 */
package app.text;

public final class DefaultMessage extends androidx.datastore.preferences.protobuf.j_2 {
   public static final DefaultMessage INSTANCE = new DefaultMessage();
}
