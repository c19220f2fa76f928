/*
 * Pairs a list of ManagedSubmission with a confirmation flag in final fields, and gives value
 * equality, hashing and a readable toString over both.
 */
package app.session2;

import java.util.ArrayList;

public final class PendingBatch {
   public final ArrayList<ManagedSubmission> submissions;
   public final boolean serverConfirmed;

   public PendingBatch(ArrayList<ManagedSubmission> submissions, boolean serverConfirmed) {
      this.submissions = submissions;
      this.serverConfirmed = serverConfirmed;
   }

   /**
    * The same instance is equal at once; otherwise another PendingBatch is equal only if the lists
    * match element by element and the flags are the same, and any other case returns false.
    */
   public boolean equals(Object other) {
      boolean result;
      label27: {
         if (this != other) {
            if (other instanceof PendingBatch) {
               PendingBatch batch = (PendingBatch)other;
               if (this.submissions.equals(batch.submissions) && this.serverConfirmed == batch.serverConfirmed) {
                  break label27;
               }
            }

            result = false;
            return result;
         }

         result = true;
         return result;
      }

      result = true;
      return result;
   }

   /**
    * Combines the two hashes with a factor of 31: an empty list hashes to 1 and true to 1231, so
    * the result is 1 * 31 + 1231 = 1262.
    */
   public int hashCode() {
      int submissionsHash = this.submissions.hashCode();
      int confirmedHash = Boolean.hashCode(this.serverConfirmed);
      return submissionsHash * 31 + confirmedHash;
   }

   /**
    * Produces text such as PendingBatch(submissions=[], serverConfirmed=false).
    */
   public String toString() {
      StringBuilder builder = new StringBuilder();
      StringBuilder withPrefix = builder.append("PendingBatch(submissions=");
      ArrayList submissions = this.submissions;
      StringBuilder withSubmissions = withPrefix.append(submissions).append(", serverConfirmed=");
      boolean serverConfirmed = this.serverConfirmed;
      return withSubmissions.append(serverConfirmed).append(")").toString();
   }
}
