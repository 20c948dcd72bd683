package app.core;

import android.os.Bundle;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Wraps a platform {@link AccessibilityNodeProvider}, either given or created to forward to this host.
 */
public class NodeProviderHost {

   public final Object provider;

   public NodeProviderHost() {
      provider = new ExtraDataProvider(this);
   }

   public NodeProviderHost(final AccessibilityNodeProvider provider) {
      this.provider = provider;
   }

   public static final class ExtraDataProvider extends NodeProviderDelegate {

      public ExtraDataProvider(final NodeProviderHost host) {
         super(host);
      }

      @Override
      public final void addExtraDataToAccessibilityNodeInfo(
            final int virtualViewId, final AccessibilityNodeInfo info,
            final String key, final Bundle args) {
         host.getClass();
      }
   }

   public static class NodeProviderDelegate extends AccessibilityNodeProvider {

      public final NodeProviderHost host;

      public NodeProviderDelegate(final NodeProviderHost host) {
         super();
         this.host = host;
      }

      @Override
      public final AccessibilityNodeInfo createAccessibilityNodeInfo(
            final int virtualViewId) {
         final AccessibilityNodeInfoCompat ret = host.createNodeInfo(virtualViewId);
         return ret == null ? null : ret.unwrap();
      }

      @Override
      public final List<AccessibilityNodeInfo>
      findAccessibilityNodeInfosByText(
            final String text, final int virtualViewId) {
         host.getClass();
         return null;
      }

      @Override
      public final AccessibilityNodeInfo findFocus(final int focus) {
         final AccessibilityNodeInfoCompat ret = host.findFocusNodeInfo(focus);
         return ret == null ? null : ret.unwrap();
      }

      @Override
      public final boolean performAction(
            final int virtualViewId, final int action, final Bundle args) {
         return host.performNodeAction(virtualViewId, action, args);
      }
   }

   /**
    * Returns the node info for the given virtual view; none by default.
    */
   public AccessibilityNodeInfoCompat createNodeInfo(final int virtualViewId) {
      return null;
   }

   /**
    * Returns the focused node info for the given focus type; none by default.
    */
   public AccessibilityNodeInfoCompat findFocusNodeInfo(final int focus) {
      return null;
   }

   /**
    * Performs an action on a virtual view; does nothing by default.
    */
   public boolean performNodeAction(
         final int virtualViewId, final int action, final Bundle args) {
      return false;
   }
}
