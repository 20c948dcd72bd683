package app.core;

public final class StringOrNullPredicate implements ValueChecks.Check<Object, Boolean> {
   @Override public final Boolean test(final Object v) {
      return (v instanceof String) || (v == null);
   }
}
