/*
 * Contract with two no-argument, no-result methods, hide and show.
 */
package app.core;

public interface ImeVisibility {
    void hide();

    void show();
}
