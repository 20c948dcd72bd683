package app.core;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class MessageEnvelope {

public static void checkValidText(final String text) {
   final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
   if (bytes.length <= 32) {
      for (final byte b : bytes) if (b == 0) {
         throw new IllegalArgumentException(
               StringDecoder.decode(new byte[]{}, new byte[]{}));
      }
      if (!text.contains(
            StringDecoder.decode(new byte[]{}, new byte[]{}))
      ) return;
   }
   throw new IllegalArgumentException(
         StringDecoder.decode(new byte[]{}, new byte[]{}));
}

public final int type;
public final String envelope;
public final String body;

public MessageEnvelope(final String s, final int i, final String b) {
   super();
   switch ((type = i)) {
      case 1:
         checkValidText(envelope = s != null ? s : "");
         // a non-empty body must be six hex pairs separated by ':'
         if (!(body = b != null ? b : "").isEmpty()) {
            if (body.length() != 17) {
               throw new IllegalArgumentException(
                     StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            for (int i2 = 0; i2 < body.length(); i2++) {
               final char ch = body.charAt(i2);
               if (i2 % 3 == 2) {
                  if (!(ch == ':')) throw new IllegalArgumentException(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
               } else if (!((ch >= '0')
                     && (ch <= '9')
                     || (ch >= 'a') && (ch <= 'f')
                     || (ch >= 'A') && (ch <= 'F'))) throw new IllegalArgumentException(
                     StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
         }
         return;
      case 2:
         body = b;
         envelope = s;
         return;
      default:
         body = b.trim();
         envelope = s.trim();
   }
}

public final JSONObject parseBody() {
       final String str = body;
     if (TextUtils.isEmpty(str)) return null;
     JSONObject jobj = null;
  try {jobj = new JSONObject(str);} catch (final Exception e) {ErrorLog.logStackTrace(e);}
  return jobj;
   }

public final boolean hasContent() {return envelope.length() != 0 || body.length() != 0;}

@Override public String toString() {
switch (type) {case 2: return "<Letter envelop=" + envelope + " body=" + body + ">";
   default: return super.toString();
   }
   }
}
