/*
 * Wraps a received RemoteMessage as a value object whose equality, hash and text all come from
 * that one field, so wrappers of equal messages compare equal.
 */
package core.client;

import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

public final class FirebaseMessaging$Message {
   public final RemoteMessage remoteMessage;

   public FirebaseMessaging$Message(RemoteMessage remoteMessage) {
      this.remoteMessage = remoteMessage;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof FirebaseMessaging$Message)) {
         return false;
      }
      FirebaseMessaging$Message message = (FirebaseMessaging$Message) o;
      if (!Intrinsics.areEqual(remoteMessage, message.remoteMessage)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Dereferences remoteMessage, so a wrapper built with null throws here, while equals still
      // works through the null-tolerant comparison.
      return remoteMessage.hashCode();
   }

   @Override
   public String toString() {
      return "Message(remoteMessage=" + remoteMessage + ")";
   }
}
