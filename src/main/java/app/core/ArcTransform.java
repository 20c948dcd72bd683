/*
 * Passes arcTo the scaled size interpLength * radius with angles 180 and 90, then draws a line to
 * (interpLength * radius, 0), because sin 90° is 1 and sin 0° is 0.
 */
package app.core;

/**
 * A {@link CornerTreatment} implementation that draws corners as circular arcs.
 */
public final class ArcTransform extends CornerTreatment{

  public final float sign;

  public ArcTransform() {
    sign = -1.0f ;
  };

  @Override
  public final void apply(PathBuilder p, float radius, float interpLength) {
    p.arcTo(interpLength*radius,180.0f, 90.0f);
    float x = (float) (Math.sin(Math.toRadians(90.0f)) * interpLength * radius);
    float y = (float) (Math.sin(Math.toRadians(0.0f)) * interpLength * radius);
     p.lineTo(x ,y);
  }
}
