package app.core;

public final class ConfigReadTask implements Runnable {
   @Override
   public final void run() {
      // Reading the field makes sure ConfigReader is initialized.
      String configName = ConfigReader2.DEFAULT_PREFS_NAME;
   }
}
