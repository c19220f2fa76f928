/*
 * A checked exception around a Firebase Functions failure; a null detail gets the generic message,
 * while the detail field itself stays null.
 */
package app.session2;

public final class ManagedRequestException extends Exception {
   public final String detail;

   public ManagedRequestException(String detail, com.google.firebase.functions.FirebaseFunctionsException cause) {
      super(detail == null ? "Managed request failed" : detail, cause);
      this.detail = detail;
   }
}
