/*
 * Keeps named values in an insertion-ordered map and offers typed getters over it. The typed
 * getters read the value's toString text through getStringOrNull and convert it. The OrNull
 * variants return null when the field is missing, while the plain ones throw CoreException when
 * the field is missing or the text does not convert. Values can be filled from a JSON object, from
 * the current row of a database cursor, from another ValueObject or from a map, and toSimpleJSON
 * serializes them back.
 */
package core.mvc;

import F4.l_2;

import android.database.Cursor;

import core.CoreException;
import core.io.SimpleJSON;
import core.util.Date;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import l4.p_2;

import org.json.JSONArray;
import org.json.JSONObject;

import x4.f_2;

public class ValueObject {
   /**
    * Keys are field names; a key mapped to null counts as missing for get, hasFields and every
    * getter.
    */
   public final LinkedHashMap fields;

   public ValueObject() {
      this.fields = new LinkedHashMap();
   }

   /**
    * Returns the stored object itself rather than its text.
    */
   public final Object get(String name) {
      f_2.e(name, "name");
      Object value = this.fields.get(name);
      if (value == null) {
         throw new CoreException(name + " não foi definido");
      } else {
         return value;
      }
   }

   public final boolean getBoolean(String name) {
      Boolean value = this.getBooleanOrNull(name);
      if (value == null) {
         throw new CoreException(name + " não foi definido, ou não pode ser convertido em boolean");
      } else {
         return value;
      }
   }

   /**
    * Built from the field's int value, so a field whose text does not convert to an int throws
    * just as getInt would.
    */
   public final Date getDate(String name) {
      Integer value = this.getIntOrNull(name);
      Date date;
      if (value != null) {
         int intValue = value;
         date = new Date(intValue);
      } else {
         date = null;
      }

      if (date == null) {
         throw new CoreException(name + " não foi definido, ou não pode ser convertido em date");
      } else {
         return date;
      }
   }

   public final int getInt(String name) {
      f_2.e(name, "name");
      Integer value = this.getIntOrNull(name);
      if (value == null) {
         throw new CoreException(name + " não foi definido, ou não pode ser convertido em int");
      } else {
         return value;
      }
   }

   /**
    * Entries are copied into a JSONObject, serialized and parsed again; checked JSON exceptions
    * are rethrown unchecked through sneakyThrow.
    */
   public final SimpleJSON toSimpleJSON() {
      try {
         JSONObject object = new JSONObject();
         for (Map.Entry entry : (Set<Map.Entry>) this.fields.entrySet()) {
            object.put((String) entry.getKey(), entry.getValue());
         }

         String text = object.toString();
         f_2.d(text, "json.toString()");

         SimpleJSON json;
         try {
            // A serialized JSONObject starts with "{", so the object branch is the one taken for
            // this text.
            if (text.startsWith("[")) {
               json = new SimpleJSON(new JSONArray(text));
            } else {
               json = new SimpleJSON(new JSONObject(text));
            }
         } catch (Exception ex) {
            json = null;
         }

         f_2.b(json);
         return json;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final long getLong(String name) {
      String text = this.getStringOrNull(name);
      Long value;
      if (text == null) {
         value = null;
      } else {
         value = l_2.O(text);
      }

      if (value == null) {
         throw new CoreException(name + " não foi definido, ou não pode ser convertido em long");
      } else {
         return value;
      }
   }

   public final String getString(String name) {
      String value = this.getStringOrNull(name);
      if (value == null) {
         throw new CoreException(name + " não foi definido");
      } else {
         return value;
      }
   }

   /**
    * An empty argument list throws; otherwise it returns false at the first name that is missing
    * or mapped to null.
    */
   public final boolean hasFields(String... fields) {
      if (fields.length == 0) {
         throw new CoreException("não passou nenhum campo");
      } else {
         for (String field : fields) {
            if (this.fields.get(field) == null) {
               return false;
            }
         }

         return true;
      }
   }

   public final Object find(String name) {
      f_2.e(name, "name");
      return this.fields.get(name);
   }

   /**
    * A case-insensitive "true" or "1" gives true, so "TRUE" is true while "yes" and "0" are false;
    * only a missing field gives null.
    */
   public final Boolean getBooleanOrNull(String name) {
      String text = this.getStringOrNull(name);
      Boolean value = null;
      if (text != null) {
         if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("1")) {
            value = false;
         } else {
            value = true;
         }
      }

      return value;
   }

   public final Integer getIntOrNull(String name) {
      f_2.e(name, "name");
      String text = this.getStringOrNull(name);
      Integer value;
      if (text == null) {
         value = null;
      } else {
         value = l_2.N(text);
      }

      return value;
   }

   /**
    * Null for a missing or null-mapped field; any other value gives its toString, so a number 5
    * reads as "5".
    */
   public final String getStringOrNull(String name) {
      f_2.e(name, "name");
      Object value = this.fields.get(name);
      String text;
      if (value == null) {
         text = null;
      } else {
         text = value.toString();
      }

      return text;
   }

   // without arguments every field is removed
   public final void removeFields(String... fields) {
      int length = fields.length;
      if (length == 0) {
         this.fields.clear();
      } else {
         for (String field : fields) {
            this.fields.remove(field);
         }
      }

   }

   /**
    * Fields of obj with the same name overwrite this object's values.
    */
   public final void merge(ValueObject obj) {
      f_2.e(obj, "obj");
      this.putAll(obj.fields);
   }

   /**
    * The value comes before the name in this signature.
    */
   public final void put(Object value, String name) {
      f_2.e(name, "name");
      this.fields.put(name, value);
   }

   public final void putAll(Map fields) {
      f_2.e(fields, "fields");
      for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
         // Keys are cast to String, so a map with other key types throws ClassCastException.
         String key = (String) entry.getKey();
         Object value = entry.getValue();
         this.fields.put(key, value);
      }

   }

   @Override
   public String toString() {
      return super.toString() + ' ' + this.fields;
   }

   /**
    * Only a JSONObject root is read, and any other root adds no named values. Each value is read
    * with getString under its own name, in the order that names() lists them.
    */
   public ValueObject(SimpleJSON json) {
      this();
      f_2.e(json, "json");

      try {
         Object value = json.json;
         JSONObject object;
         if (value instanceof JSONObject) {
            object = (JSONObject) value;
         } else {
            object = null;
         }

         Map values = p_2.q;
         if (object != null) {
            JSONArray names = object.names();
            if (names != null) {
               int length = names.length();
               values = new LinkedHashMap();
               for (int i = 0; i < length; i++) {
                  String name = names.getString(i);
                  f_2.d(name, "array.getString(n)");
                  values.put(name, object.getString(names.getString(i)));
               }
            }
         }

         this.putAll(values);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Reads the row the cursor is on and stores each column's value as a string under its column
    * name; a closed cursor leaves the object empty.
    */
   public ValueObject(Cursor cursor) {
      this();
      if (!cursor.isClosed()) {
         String[] columnNames = cursor.getColumnNames();
         f_2.d(columnNames, "cursor.columnNames");
         for (String column : columnNames) {
            LinkedHashMap fields = this.fields;
            f_2.d(column, "it");
            fields.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
         }
      }

   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
