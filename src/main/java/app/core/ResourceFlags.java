package app.core;

/** Default night mode read by ContextGuard (AppCompatDelegate's default mode, -100 = unspecified). */
public final class ResourceFlags {

    public static int mode = -100;
}
