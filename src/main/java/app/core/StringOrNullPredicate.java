package app.core;

public final class StringOrNullPredicate implements Mapper.Predicate<Object, Boolean> {
   @Override public final Boolean test(final Object v) {
      return (v instanceof String) || (v == null);
   }
}
