package core.client;

import M3.B_2;

import x4.f_2;

/**
 * event value for one received remote message; two events are equal exactly when their remote
 * messages are equal under that message's own equals
 */
public final class FirebaseMessaging$Message {
   public final B_2 remoteMessage;

   public FirebaseMessaging$Message(B_2 remoteMessage) {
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
      if (!f_2.a(remoteMessage, message.remoteMessage)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      return remoteMessage.hashCode();
   }

   @Override
   public String toString() {
      return "Message(remoteMessage=" + remoteMessage + ")";
   }
}
