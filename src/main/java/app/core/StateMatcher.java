package app.core;

/** Succeeds only while the owner's state is still the expected one. */
public final class StateMatcher extends ViewUtils.Operation {

  public final StateHolder owner;
  public final Object state;

  public StateMatcher(ViewUtils view, StateHolder owner, StateValue state) {
    super(view);
    this.owner = owner;
    this.state = state;
  }

  @Override
  public TaskState check(Object affected) {
    return owner.getState() == state
        ? null
        : MathUtils.FAILED;
  }
}
