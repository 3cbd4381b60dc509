/*
 * Parses and builds protocol messages of the form command:payload. The payload is either a JSON
 * object whose keys fill an ItemRow (kind 1) or raw text kept as body (kind 2). The string
 * constructor splits at the first colon, trims both halves and tries JSON, falling back to kind 2
 * when parsing fails. The other constructors either reparse a joined string or set the values
 * directly. toString writes the command, a colon and a space, then the body or the values as JSON,
 * and getInfo cuts that prefix off again.
 */
package app.protocol;

import app.loader.AppException;
import core.ui.adapter.ItemRow;
import db.Column;

import java.util.Iterator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class Message {
   public String command;
   public ItemRow values;
   /**
    * 1 when the payload was a JSON object held in values, 2 when it is raw text held in body.
    */
   public int kind;
   public String body;

   public Message(String message) {
      this.command = Command.FAILURE.toString();
      this.values = new ItemRow();
      this.kind = 2;
      this.body = "";
      // Input shorter than five characters or without a colon throws, so "A:{}" is rejected while
      // "OK:{}" passes.
      if (message.length() < 5 || !StringsKt.contains(message, ":", false)) {
         throw new AppException("Invalid message");
      }
      // Only the first colon splits; later colons stay in the payload, so in X:{"a":"b:c"} the
      // JSON keeps its inner colon.
      int separator = StringsKt.indexOf(message, ":", 0, false);
      String head = message.substring(0, separator);
      Intrinsics.checkNotNullExpressionValue(head, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      int parsedKind = 1;

      // strips characters up to U+0020 from both ends of the command
      int headEnd = head.length() - 1;
      int headStart = 0;
      boolean headStartFound = false;
      // First moves headStart forward past blanks until a non-blank is found, then moves headEnd
      // back the same way; an all-blank head leaves headStart past headEnd and yields an empty
      // command, while " OK " gives "OK".
      while (headStart <= headEnd) {
         boolean blank;
         if (Intrinsics.compare(head.charAt(!headStartFound ? headStart : headEnd), 32) <= 0) {
            blank = true;
         } else {
            blank = false;
         }
         if (!headStartFound) {
            if (!blank) {
               headStartFound = true;
               continue;
            }
            headStart++;
            continue;
         }
         if (!blank) {
            break;
         }
         headEnd--;
      }
      String trimmedCommand = head.subSequence(headStart, headEnd + 1).toString();

      String tail = message.substring(separator + 1);
      Intrinsics.checkNotNullExpressionValue(tail, "this as java.lang.String).substring(startIndex)");

      // strips characters up to U+0020 from both ends of the payload
      int tailEnd = tail.length() - 1;
      int tailStart = 0;
      boolean tailStartFound = false;
      while (tailStart <= tailEnd) {
         boolean blank;
         if (Intrinsics.compare(tail.charAt(!tailStartFound ? tailStart : tailEnd), 32) <= 0) {
            blank = true;
         } else {
            blank = false;
         }
         if (!tailStartFound) {
            if (!blank) {
               tailStartFound = true;
               continue;
            }
            tailStart++;
            continue;
         }
         if (!blank) {
            break;
         }
         tailEnd--;
      }
      String payload = tail.subSequence(tailStart, tailEnd + 1).toString();

      try {
         // A payload that is not a JSON object, such as "not found", throws here and makes the
         // message kind 2 with that text as body.
         JSONObject object = new JSONObject(payload);
         Iterator<String> iterator = object.keys();
         ItemRow parsed = new ItemRow();
         while (iterator.hasNext()) {
            Object key = iterator.next();
            Intrinsics.checkNotNullExpressionValue(key, "iterator.next()");
            payload = (String) key;
            // Each key and its value go into a fresh ItemRow, and values is replaced only after
            // all keys are copied.
            parsed.putValue(payload, object.get(payload));
         }
         this.values = parsed;
      } catch (Exception ex) {
         parsedKind = 2;
      }

      this.command = trimmedCommand;
      this.kind = parsedKind;
      if (parsedKind == 2) {
         this.body = payload;
      }
   }

   public Message(String command, String payload) {
      // The pair is joined as "command:payload" and reparsed, so a payload that is not JSON
      // becomes a kind 2 body.
      this(String.format(Locale.getDefault(), "%s:%s", command, payload));
      Intrinsics.checkNotNullParameter(command, "command");
   }

   /**
    * keeps the given ItemRow itself, so later changes to it show up in toString
    */
   public Message(String command, ItemRow values) {
      Intrinsics.checkNotNullParameter(command, "command");
      this.command = Command.FAILURE.toString();
      this.body = "";
      this.command = command;
      this.values = values;
      this.kind = 1;
   }

   @Override
   public String toString() {
      try {
         StringBuilder builder = new StringBuilder();
         builder.append(this.command);
         builder.append(": ");
         // Kind 2 writes the body verbatim, as in "FAILURE: oops"; otherwise the values are
         // rebuilt into a JSON object from their fields.
         if (this.kind == 2) {
            String text = builder.append(this.body).toString();
            Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
            return text;
         }
         JSONObject object = new JSONObject();
         for (Column field : this.values.getFields()) {
            object.put(field.getName(), field.getValue());
         }
         String text = builder.append(object.toString()).toString();
         Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
         return text;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public String getType() {
      return this.command;
   }

   /**
    * the payload as toString writes it: the body of a kind 2 message, the values' JSON otherwise
    */
   public String getInfo() {
      // Skips the command plus the two characters ": " that toString inserts, so for OK: {"n":1}
      // it returns {"n":1}.
      return toString().substring(this.command.length() + 2);
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static enum Command {
      /**
       * Each constant prints as its own name; the parsing constructor stores the command as plain
       * text, so commands outside this list are still accepted there.
       */
      HOWDY, BYE, FAILURE, OK, DOWNLOAD, UPLOAD, TRANSFER, FILE_EXISTS;

      @Override
      public String toString() {
         String name;
         switch (this) {
            case HOWDY:
               name = "HOWDY";
               break;
            case BYE:
               name = "BYE";
               break;
            case FAILURE:
               name = "FAILURE";
               break;
            case OK:
               name = "OK";
               break;
            case DOWNLOAD:
               name = "DOWNLOAD";
               break;
            case UPLOAD:
               name = "UPLOAD";
               break;
            case TRANSFER:
               name = "TRANSFER";
               break;
            case FILE_EXISTS:
               name = "FILE_EXISTS";
               break;
            default:
               throw new AppException();
         }

         return name;
      }
   }
}
