/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging and hands them on to
 * the app. Both handlers first pass the application context to the same static call and then log
 * the event through MessagingEvents. A received message is wrapped and posted to the messages
 * channel. A new token is sent through the shared Client as JSON holding the installation id and
 * the full token, under "fcm", and tokenUpdates is then notified.
 */
package core.client;

import F4.e;

import M3.B_2;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

import core.mvc.ValueObject;

import java.util.Map;

import k4.b_2;

import kotlin.Pair;

import l4.q_2;

import messaging.MessagingEvents;

import shared.Client;

import x4.f_2;

public final class FirebaseMessaging$Service extends FirebaseMessagingService {
   @Override
   public final void c(B_2 remoteMessage) {
      Context applicationContext = this.getApplicationContext();
      f_2.d(applicationContext, "applicationContext");
      com.google.android.gms.internal.play_billing.B_2.G(applicationContext);
      MessagingEvents holder = MessagingEvents.INSTANCE;
      MessagingEvents.log("Mensagem recebida " + remoteMessage.e());
      MessagingEvents.messages.h(new FirebaseMessaging$Message(remoteMessage));
   }

   @Override
   public final void d(String token) {
      f_2.e(token, "token");
      Context applicationContext = this.getApplicationContext();
      f_2.d(applicationContext, "applicationContext");
      com.google.android.gms.internal.play_billing.B_2.G(applicationContext);
      MessagingEvents holder = MessagingEvents.INSTANCE;
      MessagingEvents.log("Token atualizado " + token);
      // the part of the token before the first ':' identifies the installation
      String id = token.substring(0, e.X(token, ":", 0, false, 6));
      f_2.d(id, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      b_2 provider = Client.instance;
      Client client = com.google.android.gms.internal.play_billing.B_2.q();
      Pair[] pair = new Pair[2];
      pair[0] = new Pair<>("id", id);
      pair[1] = new Pair<>("token", token);
      // For a token "abc:xyz", id is "abc" and the sent JSON carries id "abc" and token "abc:xyz".
      Map map = q_2.N(pair);
      ValueObject object = new ValueObject();
      object.putAll(map);
      client.send(object.toSimpleJSON().toString(), "fcm");
      // Listeners are told only after the send call returns, with the MessagingEvents instance as
      // the value.
      MessagingEvents.tokenUpdates.h(holder);
   }
}
