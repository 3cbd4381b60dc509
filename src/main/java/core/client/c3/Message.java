package core.client.c3;

import F4.e;

import core.CoreException;
import core.mvc.ValueObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import x4.f_2;

/**
 * a command carrying either parsed JSON values (kind 1) or raw body text (kind 2)
 */
public final class Message {
   public String command;
   public ValueObject values;
   public int kind;
   public String body;

   public Message(String message) {
      this.command = PrivateCommand.FAILURE.toString();
      this.values = new ValueObject();
      this.kind = 2;
      this.body = "";
      // input shorter than 5 characters is rejected before any parsing
      if (message.length() < 5 || !e.T(message, ":", false)) {
         throw new CoreException("Invalid message");
      }
      int separator = e.X(message, ":", 0, false, 6);
      String head = message.substring(0, separator);
      f_2.d(head, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      int parsedKind = 1;

      // strips characters up to U+0020 from both ends of the command
      int headEnd = head.length() - 1;
      int headStart = 0;
      boolean headStartFound = false;
      while (headStart <= headEnd) {
         boolean blank;
         if (f_2.f(head.charAt(!headStartFound ? headStart : headEnd), 32) <= 0) {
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
      f_2.d(tail, "this as java.lang.String).substring(startIndex)");

      // strips characters up to U+0020 from both ends of the payload
      int tailEnd = tail.length() - 1;
      int tailStart = 0;
      boolean tailStartFound = false;
      while (tailStart <= tailEnd) {
         boolean blank;
         if (f_2.f(tail.charAt(!tailStartFound ? tailStart : tailEnd), 32) <= 0) {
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

      // a payload that is not a JSON object leaves values empty and makes this a kind 2 message
      // with the trimmed text, e.g. "BYE : done" gives command "BYE" and body "done"
      try {
         JSONObject object = new JSONObject(payload);
         Iterator<String> iterator = object.keys();
         ValueObject parsed = new ValueObject();
         while (iterator.hasNext()) {
            Object key = iterator.next();
            f_2.d(key, "iterator.next()");
            // from here payload holds a key, not the text; body reads payload only when kind is 2
            payload = (String) key;
            // put takes the value first and the name second
            parsed.put(object.get(payload), payload);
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

   /**
    * the pair is joined as "command:payload" and parsed again, so a JSON payload becomes values
    * with kind 1, and a join shorter than 5 characters throws, e.g. ("OK", "x") gives "OK:x"
    */
   public Message(String command, String payload) {
      this(String.format(Locale.getDefault(), "%s:%s", Arrays.copyOf(new Object[]{command, payload}, 2)));
      f_2.e(command, "command");
   }

   /**
    * keeps the given ValueObject itself, so later changes to it show up in toString
    */
   public Message(String command, ValueObject values) {
      f_2.e(command, "command");
      this.command = PrivateCommand.FAILURE.toString();
      new ValueObject();
      this.body = "";
      this.command = command;
      this.values = values;
      this.kind = 1;
   }

   /**
    * when this text is parsed by Message(String) and the command holds no ':', the space after ':'
    * is trimmed off the payload again
    */
   @Override
   public String toString() {
      try {
         StringBuilder builder = new StringBuilder();
         builder.append(this.command);
         builder.append(": ");
         if (this.kind == 2) {
            String text = builder.append(this.body).toString();
            f_2.d(text, "sb.toString()");
            return text;
         }
         JSONObject object = new JSONObject();
         for (Map.Entry entry : (Set<Map.Entry>) this.values.fields.entrySet()) {
            object.put((String) entry.getKey(), entry.getValue());
         }
         String text = builder.append(object.toString()).toString();
         f_2.d(text, "sb.toString()");
         return text;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * toString gives the constant's own name; the default branch is never reached for these eight
    * constants
    */
   public static enum PrivateCommand {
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
               throw new CoreException();
         }

         return name;
      }
   }
}
