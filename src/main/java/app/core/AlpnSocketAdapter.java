package app.core;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

/**
 * {@link PlatformSocketAdapter} that uses the ALPN methods of {@link SSLSocket}.
 */
public final class AlpnSocketAdapter extends Platform {
   public static final boolean SUPPORTS_ALPN;
   static {
      final String property = System.getProperty("java.specification.version");
      final Integer version = property != null ? kotlin.text.StringsKt.toIntOrNull(property) : null;
      boolean result = false;
      if (version != null) {
         if (version >= 9) result = true;
      } else try {
         SSLSocket.class.getMethod("getApplicationProtocol");
         result = true;
      } catch (final NoSuchMethodException ignored) {
// no SSLSocket.getApplicationProtocol
      }
      SUPPORTS_ALPN = result;
   }

   @Override public final void configureTlsExtensions(
         final SSLSocket sslSocket,
         final String host,
         final List<Protocol> protocols
   ) {
      final SSLParameters sslParameters = sslSocket.getSSLParameters();
      final ArrayList<Protocol> mappedEntries =
            new ArrayList<>();
      for (final Object next2 : protocols) {
         if (((Protocol) next2) != Protocol.HTTP_1_0) {
            mappedEntries.add((Protocol) next2);
         }
      }
      final ArrayList<String> destination2 =
            new ArrayList<>(mappedEntries.size());
      for (final Protocol item2 : mappedEntries) {
         destination2.add(item2.toString());
      }
      sslParameters.setApplicationProtocols(destination2.toArray(new String[0]));
      sslSocket.setSSLParameters(sslParameters);
   }

   @Override public final String getSelectedProtocol(final SSLSocket sslSocket) {
      String sp = null;
      try {
         sp = sslSocket.getApplicationProtocol();
         if (sp == null ? true : sp.equals("")) sp = null;
      } catch (final UnsupportedOperationException ignored) {}
      return sp;
   }
}
