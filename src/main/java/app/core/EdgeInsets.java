package app.core;

import android.graphics.Insets;

import androidx.annotation.NonNull;

/**
 * Immutable object storing insets.
 *
 * <p>This class has immutable state. It is not necessary to externally synchronize objects of this
 * class.
 */
public final class EdgeInsets {

  /**
   * An immutable Insets instance with all of the insets set to zero.
   */
  @NonNull
  public static final EdgeInsets EMPTY = new EdgeInsets(0, 0, 0, 0);

  public final int left;

  public final int top;

  public final int right;

  public final int bottom;

  public EdgeInsets(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Returns an Insets instance with the appropriate values.
   *
   * <p>All-zero values return {@link #EMPTY}.
   *
   * @param left   the left inset
   * @param top    the top inset
   * @param right  the right inset
   * @param bottom the bottom inset
   * @return an Insets instance
   */
  @NonNull
  public static EdgeInsets of(int left, int top, int right, int bottom) {
    if (left == 0 && top == 0 && right == 0 && bottom == 0) {
      return EMPTY;
    }
    return new EdgeInsets(left, top, right, bottom);
  }

  /**
   * Return the maximum inset values between two instances of Insets.
   *
   * @param a  first Insets object to compare inset values with.
   * @param b  second Insets object to compare inset values with.
   * @return  a new Insets object with the maximum inset values of both objects.
   */
  @NonNull
  public static EdgeInsets max(@NonNull EdgeInsets a, @NonNull EdgeInsets b) {
    return of(
        Math.max(a.left, b.left),
        Math.max(a.top, b.top),
        Math.max(a.right, b.right),
        Math.max(a.bottom, b.bottom)
    );
  }

  /**
   * Converts the {@link Insets} instance to an {@link EdgeInsets}
   * instance.
   *
   * @param insets instance to convert.
   * @return the EdgeInsets instance.
   */
  @NonNull
  public static EdgeInsets fromInsets(@NonNull Insets insets) {
    return of(insets.left, insets.top, insets.right, insets.bottom);
  }

  /**
   * Converts the EdgeInsets into an {@link Insets}
   * instance.
   *
   * @return the instance.
   */
  @NonNull
  public Insets toInsets() {
    return PlatformInsets.of(left, top, right, bottom);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    EdgeInsets insets = (EdgeInsets) o;

    if (bottom != insets.bottom) {
      return false;
    }
    if (left != insets.left) {
      return false;
    }
    if (right != insets.right) {
      return false;
    }
    if (top != insets.top) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = left;
    result = 31 * result + top;
    result = 31 * result + right;
    result = 31 * result + bottom;
    return result;
  }

  @NonNull
  @Override
  public String toString() {
    return "Insets{" +
        "left=" + left +
        ", top=" + top +
        ", right=" + right +
        ", bottom=" + bottom +
        '}';
  }

  /**
   * Creates platform {@link Insets}.
   */
  public static final class PlatformInsets {

    public static Insets of(int left, int top, int right, int bottom) {
      return Insets.of(left, top, right, bottom);
    }
  }
}
