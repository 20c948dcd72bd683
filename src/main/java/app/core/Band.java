package app.core;

// One record of an ItemList (a JSON record); no caller reads its fields yet.
public final class Band {
}
