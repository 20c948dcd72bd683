package app.core;

@Deprecated
public interface OnActionViewStateListener {
    /** Called when the action view is expanded. */
    void onActionViewExpanded();

    /** Called when the action view is collapsed. */
    void onActionViewCollapsed();
}
