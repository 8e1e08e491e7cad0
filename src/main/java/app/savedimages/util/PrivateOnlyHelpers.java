/*
 * Two private static methods that ignore their argument and always throw
 * UnsupportedOperationException.
 */
package app.savedimages.util;

public final class PrivateOnlyHelpers {
   private static final void denyPrivateCall(Object receiver) {
      throw new UnsupportedOperationException("This function can only be used privately");
   }

   private static final void denyPrivateCallOther(Object receiver) {
      throw new UnsupportedOperationException("This function can only be used privately");
   }
}
