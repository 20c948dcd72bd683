/*
 * Computes where and how a piece of text is drawn as it moves between an expanded and a collapsed
 * rectangle. Callers set bounds, sizes, gravities, colors and typefaces, then recalculate lays the
 * text out at both ends through calculate, derives the expanded and collapsed anchors and applies
 * the current expansionFraction. setExpansionFraction later re-applies only the interpolated part:
 * bounds, position, fades, paint color, letter spacing and shadow. textPaint is shared state that
 * calculate and the interpolation steps both mutate, so it reflects the last call, while
 * measurePaint serves side measurements.
 */
package app.core;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import java.lang.reflect.Field;

public final class CollapsingTextHelper {
   public CharSequence displayText;
   public final View view;
   public boolean isRtl;
   public boolean textDirty;
   public float collapsedTextSize = 15.0F;
   public float expandedTextSize = 15.0F;
   public ColorStateList expandedColor;
   public StaticLayout layout;
   public final int maxLines;
   public final float lineSpacingMultiplier;
   public final int lineSpacingExtra2;
   public float fadeInFraction;
   public TimeInterpolator scaleInterpolator;
   public final boolean useRtlDirection;
   public final TextPaint textPaint;
   public float currentTextSize;
   public float currentLetterSpacing;
   /**
    * Position between the two states, kept in 0..1 by setExpansionFraction. At 1, calculate uses
    * the expanded size and typeface; at any other value it uses the collapsed ones.
    */
   public float expansionFraction;
   public TypefaceCallback typefaceCallback;
   public TimeInterpolator positionInterpolator;
   public int shadowColor;
   public ColorStateList shadowColorList;
   public int[] stateSet;
   public CharSequence layoutText;
   public Bitmap expandedTexture;
   public float scale;
   public float shadowRadius;
   public float shadowDx;
   public float shadowDy;
   public ColorStateList collapsedColor;
   public float collapsedY;
   public float expandedY;
   public float expandedShadowRadius;
   public float collapsedX;
   public float expandedShadowDx;
   public CharSequence expandedText;
   public float expandedX;
   public float expandedShadowDy;
   public float currentX;
   public float currentY;
   public float expandedLetterSpacing;
   public Typeface expandedDisplayTypeface;
   public float collapsedLetterSpacing;
   public Typeface expandedResolvedTypeface;
   public Typeface expandedTypeface;
   public Typeface collapsedDisplayTypeface;
   public float measuredTextWidth;
   public Typeface collapsedResolvedTypeface;
   public float fadeOutFraction;
   public Typeface collapsedTypeface;
   public Typeface currentTypeface;
   /**
    * 16 is Gravity.CENTER_VERTICAL. It has no horizontal bits, so horizontal placement falls back
    * to the left edge until callers change it.
    */
   public int expandedGravity = 16;
   public int collapsedGravity = 16;
   public final TextUtils.TruncateAt ellipsizeMode = TextUtils.TruncateAt.END;
   public final TextPaint measurePaint;
   public final Rect expandedBounds;
   public final Rect collapsedBounds;
   public final RectF currentBounds;

   /**
    * Fixes single-line layout with spacing multiplier 1 and passes 1 as the hyphenation frequency.
    * The last call resolves typefaces and forces a recalculate, but only on API 31 and above.
    */
   public CollapsingTextHelper(View view) {
      this.useRtlDirection = true;
      this.maxLines = 1;
      this.lineSpacingMultiplier = 1.0F;
      this.lineSpacingExtra2 = 1;
      this.view = view;
      // Flags 129 are Paint.ANTI_ALIAS_FLAG (1) plus SUBPIXEL_TEXT_FLAG (128). measurePaint copies
      // these settings so that side measurements do not disturb the drawing paint.
      this.textPaint = new TextPaint(129);
      this.measurePaint = new TextPaint(this.textPaint);
      this.expandedBounds = new Rect();
      this.collapsedBounds = new Rect();
      this.currentBounds = new RectF();
      this.onConfigurationChanged(view.getContext().getResources().getConfiguration());
   }

   /**
    * Mixes each ARGB channel linearly and rounds the result. For example, fraction 0.25 taking
    * alpha from 255 to 0 gives round(191.25) = 191, and fraction 0 returns startColor's channels.
    */
   public static int blendColors(float fraction, int startColor, int endColor) {
      float inverse = 1.0F - fraction;
      return Color.argb(Math.round((float)Color.alpha(startColor) * inverse + (float)Color.alpha(endColor) * fraction), Math.round((float)Color.red(startColor) * inverse + (float)Color.red(endColor) * fraction), Math.round((float)Color.green(startColor) * inverse + (float)Color.green(endColor) * fraction), Math.round((float)Color.blue(startColor) * inverse + (float)Color.blue(endColor) * fraction));
   }

   /**
    * When an interpolator is present it reshapes the fraction first, so the output follows the
    * interpolator's curve.
    */
   public static float lerp(float startValue, float endValue, float fraction, TimeInterpolator interpolator) {
      if (interpolator != null) {
         fraction = interpolator.getInterpolation(fraction);
      }

      return Interpolators.lerp(startValue, endValue, fraction);
   }

   /**
    * Layout direction 1 is View.LAYOUT_DIRECTION_RTL. useRtlDirection is set true in the
    * constructor, so the text itself is checked through BidiConstants.RTL or LTR, chosen by the
    * view's direction.
    */
   public final boolean isTextRtl(CharSequence text) {
      Field cachedField = ViewCompat.cachedField;
      int layoutDirection = this.view.getLayoutDirection();
      boolean viewRtl = true;
      if (layoutDirection != 1) {
         viewRtl = false;
      }

      if (this.useRtlDirection) {
         return (viewRtl ? BidiConstants.RTL : BidiConstants.LTR).isRtl(text.length(), text);
      }

      return viewRtl;
   }

   /**
    * Picks the size, letter spacing and typeface for one end of the animation, plus an available
    * width. It rebuilds the StaticLayout only when one of these changed, when textDirty is set or
    * when no layout exists yet, and it returns without effect while expandedText is null.
    */
   public final void calculate(float fraction, boolean forceRecalculate) {
      try {
         if (this.expandedText == null) {
            return;
         }

         float availableWidth = (float)this.expandedBounds.width();
         float collapsedWidth = (float)this.collapsedBounds.width();
         float newTextSize;
         float newLetterSpacing;
         Typeface newTypeface;
         // The 1e-5 tolerance absorbs float error. Only the fully expanded end uses the expanded
         // settings at scale 1.
         if (Math.abs(fraction - 1.0F) < 1.0E-5F) {
            newTextSize = this.expandedTextSize;
            newLetterSpacing = this.expandedLetterSpacing;
            this.scale = 1.0F;
            newTypeface = this.expandedDisplayTypeface;
         } else {
            newTextSize = this.collapsedTextSize;
            newLetterSpacing = this.collapsedLetterSpacing;
            newTypeface = this.collapsedDisplayTypeface;
            if (Math.abs(fraction - 0.0F) < 1.0E-5F) {
               this.scale = 1.0F;
            } else {
               // Turns the interpolated size into a factor of the collapsed size: with sizes 15
               // and 30, an interpolated 22.5 gives scale 1.5.
               this.scale = lerp(this.collapsedTextSize, this.expandedTextSize, fraction, this.scaleInterpolator) / this.collapsedTextSize;
            }

            float textSizeRatio = this.expandedTextSize / this.collapsedTextSize;
            // If the collapsed width, scaled by the size ratio, would overflow the expanded
            // bounds, the width shrinks: expanded 200, collapsed 150 and ratio 2 give 300 > 200,
            // so width = min(100, 150) = 100. A forced call uses the collapsed width.
            if (!forceRecalculate && collapsedWidth * textSizeRatio > availableWidth) {
               availableWidth = Math.min(availableWidth / textSizeRatio, collapsedWidth);
            } else {
               availableWidth = collapsedWidth;
            }
         }

         TextPaint textPaint = this.textPaint;
         boolean updateDrawText;
         // A width of zero or less leaves the current values untouched and asks for no rebuild,
         // though a rebuild still happens if nothing has been laid out yet.
         if (availableWidth > 0.0F) {
            boolean textSizeChanged = this.currentTextSize != newTextSize;
            boolean letterSpacingChanged = this.currentLetterSpacing != newLetterSpacing;
            boolean typefaceChanged = this.currentTypeface != newTypeface;
            StaticLayout currentLayout = this.layout;
            boolean widthChanged = currentLayout != null && availableWidth != (float)currentLayout.getWidth();
            updateDrawText = textSizeChanged || letterSpacingChanged || widthChanged || typefaceChanged || this.textDirty;
            this.currentTextSize = newTextSize;
            this.currentLetterSpacing = newLetterSpacing;
            this.currentTypeface = newTypeface;
            this.textDirty = false;
            // Linear text scaling is on only while the text is drawn at a scale other than 1.
            textPaint.setLinearText(this.scale != 1.0F);
         } else {
            updateDrawText = false;
         }

         // The layout is rebuilt only when nothing was laid out yet or a text property changed.
         if (this.layoutText == null || updateDrawText) {
            textPaint.setTextSize(this.currentTextSize);
            textPaint.setTypeface(this.currentTypeface);
            textPaint.setLetterSpacing(this.currentLetterSpacing);
            boolean rtl = this.isTextRtl(this.expandedText);
            this.isRtl = rtl;
            int lines = this.maxLines;
            // Right-to-left text, and any maxLines of 1 or less, is forced to a single line;
            // maxLines is fixed at 1 here, so lines is always 1.
            if (lines <= 1 || rtl) {
               lines = 1;
            }

            Layout.Alignment alignment;
            if (lines == 1) {
               alignment = Layout.Alignment.ALIGN_NORMAL;
            } else {
               // For multi-line text, absolute gravity 1 (CENTER_HORIZONTAL) centers, 5 (RIGHT)
               // pins to the right edge and anything else pins to the left edge. NORMAL or
               // OPPOSITE is picked by the text direction.
               int horizontalGravity = Gravity.getAbsoluteGravity(this.expandedGravity, rtl ? 1 : 0) & 7;
               if (horizontalGravity != 1) {
                  if (horizontalGravity != 5) {
                     if (this.isRtl) {
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                     } else {
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                     }
                  } else if (this.isRtl) {
                     alignment = Layout.Alignment.ALIGN_NORMAL;
                  } else {
                     alignment = Layout.Alignment.ALIGN_OPPOSITE;
                  }
               } else {
                  alignment = Layout.Alignment.ALIGN_CENTER;
               }
            }

            CharSequence text = this.expandedText;
            TextLayoutBuilder builder = new TextLayoutBuilder(text, textPaint, (int)availableWidth);
            builder.ellipsize = this.ellipsizeMode;
            builder.rtl = rtl;
            builder.alignment = alignment;
            builder.includePad = false;
            builder.maxLines = lines;
            float spacingMultiplier = this.lineSpacingMultiplier;
            builder.spacingAdd = 0.0F;
            builder.spacingMultiplier = spacingMultiplier;
            builder.hyphenationFrequency = this.lineSpacingExtra2;
            StaticLayout newLayout = builder.build();
            // getClass() throws NullPointerException here if build returned null, before the field
            // is overwritten.
            newLayout.getClass();
            this.layout = newLayout;
            // layoutText also marks that a layout exists, which the rebuild check above relies on.
            this.layoutText = newLayout.getText();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Measures on measurePaint with the expanded settings, so textPaint keeps its state. The ascent
    * is negative above the baseline, so negating it gives a positive height.
    */
   public final float getExpandedAscent() {
      TextPaint paint = this.measurePaint;
      paint.setTextSize(this.expandedTextSize);
      paint.setTypeface(this.expandedDisplayTypeface);
      paint.setLetterSpacing(this.expandedLetterSpacing);
      return -paint.ascent();
   }

   /**
    * A null list resolves to 0, a fully transparent color. With no stateSet the list's default
    * color is used; otherwise the color for that state, with 0 as fallback.
    */
   public final int resolveColor(ColorStateList colors) {
      if (colors == null) {
         return 0;
      }

      int[] state = this.stateSet;
      if (state != null) {
         return colors.getColorForState(state, 0);
      }

      return colors.getDefaultColor();
   }

   /**
    * On API 31 and above, re-adjusts both typefaces for the new configuration, falls back to the
    * unadjusted typeface where adjusting gave null, then forces a recalculate. Older versions
    * leave everything as it is.
    */
   public final void onConfigurationChanged(Configuration configuration) {
      if (Build.VERSION.SDK_INT >= 31) {
         Typeface expanded = this.expandedTypeface;
         if (expanded != null) {
            this.expandedResolvedTypeface = TypefaceUtils.adjustForConfiguration(configuration, expanded);
         }

         Typeface collapsed = this.collapsedTypeface;
         if (collapsed != null) {
            this.collapsedResolvedTypeface = TypefaceUtils.adjustForConfiguration(configuration, collapsed);
         }

         Typeface expandedResolved = this.expandedResolvedTypeface;
         this.expandedDisplayTypeface = expandedResolved == null ? this.expandedTypeface : expandedResolved;
         Typeface collapsedResolved = this.collapsedResolvedTypeface;
         this.collapsedDisplayTypeface = collapsedResolved == null ? this.collapsedTypeface : collapsedResolved;
         this.recalculate(true);
      }
   }

   /**
    * Lays the text out at both ends, derives the expanded and collapsed anchors, then applies the
    * current expansionFraction. calculate(1) must run before calculate(0), since each overwrites
    * layout and layoutText and the code after it reads whichever ran last.
    */
   public final void recalculate(boolean forceRecalculate) {
      View view = this.view;
      // An unforced call waits until the view has a real size; a forced call proceeds even at size
      // zero.
      if (view.getHeight() > 0 && view.getWidth() > 0 || forceRecalculate) {
         this.calculate(1.0F, forceRecalculate);
         CharSequence text = this.layoutText;
         TextPaint paint = this.textPaint;
         if (text != null) {
            StaticLayout textLayout = this.layout;
            if (textLayout != null) {
               // Fits the expanded text to the layout width, cutting the end with an ellipsis.
               this.displayText = TextUtils.ellipsize(text, paint, (float)textLayout.getWidth(), this.ellipsizeMode);
            }
         }

         CharSequence shownText = this.displayText;
         if (shownText != null) {
            // Measured with textPaint as calculate(1) left it; it holds the expanded settings if
            // that call rebuilt the layout.
            this.measuredTextWidth = paint.measureText(shownText, 0, shownText.length());
         } else {
            this.measuredTextWidth = 0.0F;
         }

         // The expanded anchor is placed with collapsedGravity resolved for the text direction;
         // the collapsed anchor below uses expandedGravity.
         int expandedAbsoluteGravity = Gravity.getAbsoluteGravity(this.collapsedGravity, this.isRtl ? 1 : 0);
         int verticalGravity = expandedAbsoluteGravity & 112;
         Rect expanded = this.expandedBounds;
         if (verticalGravity != 48) {
            if (verticalGravity != 80) {
               // Centering subtracts half the line height from the center: bounds 0 to 100 with
               // ascent -15 and descent 5 give 50 - 10 = 40. For bottom gravity, adding the
               // negative ascent lifts Y by the ascent height.
               float halfTextHeight = (paint.descent() - paint.ascent()) / 2.0F;
               this.expandedY = (float)expanded.centerY() - halfTextHeight;
            } else {
               this.expandedY = (float)expanded.bottom + paint.ascent();
            }
         } else {
            this.expandedY = (float)expanded.top;
         }

         // 8388615 is Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK. After getAbsoluteGravity, only 1
         // (center), 5 (right) or the left-edge fallback matter.
         int horizontalGravity = expandedAbsoluteGravity & 8388615;
         if (horizontalGravity != 1) {
            if (horizontalGravity != 5) {
               this.expandedX = (float)expanded.left;
            } else {
               this.expandedX = (float)expanded.right - this.measuredTextWidth;
            }
         } else {
            this.expandedX = (float)expanded.centerX() - this.measuredTextWidth / 2.0F;
         }

         // From here on, layout and layoutText describe the collapsed end.
         this.calculate(0.0F, forceRecalculate);
         StaticLayout heightLayout = this.layout;
         float textHeight;
         if (heightLayout != null) {
            textHeight = (float)heightLayout.getHeight();
         } else {
            textHeight = 0.0F;
         }

         StaticLayout widthLayout = this.layout;
         float textWidth;
         // Multi-line layouts use the layout's own width. With maxLines 1 the collapsed text is
         // measured directly, or the width is 0 when there is no text.
         if (widthLayout != null && this.maxLines > 1) {
            textWidth = (float)widthLayout.getWidth();
         } else {
            CharSequence measuredText = this.layoutText;
            if (measuredText != null) {
               textWidth = paint.measureText(measuredText, 0, measuredText.length());
            } else {
               textWidth = 0.0F;
            }
         }

         StaticLayout linesLayout = this.layout;
         if (linesLayout != null) {
            linesLayout.getLineCount();
         }

         int collapsedAbsoluteGravity = Gravity.getAbsoluteGravity(this.expandedGravity, this.isRtl ? 1 : 0);
         int collapsedVerticalGravity = collapsedAbsoluteGravity & 112;
         Rect collapsed = this.collapsedBounds;
         if (collapsedVerticalGravity != 48) {
            if (collapsedVerticalGravity != 80) {
               this.collapsedY = (float)collapsed.centerY() - textHeight / 2.0F;
            } else {
               // Aligns the layout's bottom with the bottom of the bounds, then shifts down by the
               // paint's descent.
               this.collapsedY = (float)collapsed.bottom - textHeight + paint.descent();
            }
         } else {
            this.collapsedY = (float)collapsed.top;
         }

         int collapsedHorizontalGravity = collapsedAbsoluteGravity & 8388615;
         if (collapsedHorizontalGravity != 1) {
            if (collapsedHorizontalGravity != 5) {
               this.collapsedX = (float)collapsed.left;
            } else {
               this.collapsedX = (float)collapsed.right - textWidth;
            }
         } else {
            this.collapsedX = (float)collapsed.centerX() - textWidth / 2.0F;
         }

         // Any cached expanded bitmap is recycled and dropped.
         Bitmap texture = this.expandedTexture;
         if (texture != null) {
            texture.recycle();
            this.expandedTexture = null;
         }

         // Applies the current fraction through the same steps setExpansionFraction runs: layout,
         // bounds and anchor, fades, color, letter spacing and shadow.
         this.calculateAt(this.expansionFraction);
         float fraction = this.expansionFraction;
         RectF bounds = this.currentBounds;
         bounds.left = lerp((float)collapsed.left, (float)expanded.left, fraction, this.positionInterpolator);
         bounds.top = lerp(this.collapsedY, this.expandedY, fraction, this.positionInterpolator);
         bounds.right = lerp((float)collapsed.right, (float)expanded.right, fraction, this.positionInterpolator);
         bounds.bottom = lerp((float)collapsed.bottom, (float)expanded.bottom, fraction, this.positionInterpolator);
         this.currentX = lerp(this.collapsedX, this.expandedX, fraction, this.positionInterpolator);
         this.currentY = lerp(this.collapsedY, this.expandedY, fraction, this.positionInterpolator);
         this.calculateAt(fraction);
         EasingInterpolator fadeInterpolator = Interpolators.fadeInterpolator;
         // Both fades pass through fadeInterpolator, one on 1 - fraction and the other on
         // fraction, and each update posts a redraw.
         this.fadeOutFraction = 1.0F - lerp(0.0F, 1.0F, 1.0F - fraction, fadeInterpolator);
         Field cachedField = ViewCompat.cachedField;
         view.postInvalidateOnAnimation();
         this.fadeInFraction = lerp(1.0F, 0.0F, fraction, fadeInterpolator);
         view.postInvalidateOnAnimation();
         ColorStateList collapsedColors = this.collapsedColor;
         ColorStateList expandedColors = this.expandedColor;
         // Distinct color lists are blended, with the resolved expanded color at fraction 0 and
         // the collapsed color at 1. A shared list skips blending.
         if (collapsedColors != expandedColors) {
            paint.setColor(blendColors(fraction, this.resolveColor(expandedColors), this.resolveColor(this.collapsedColor)));
         } else {
            paint.setColor(this.resolveColor(collapsedColors));
         }

         float expandedSpacing = this.expandedLetterSpacing;
         float collapsedSpacing = this.collapsedLetterSpacing;
         if (expandedSpacing != collapsedSpacing) {
            paint.setLetterSpacing(lerp(collapsedSpacing, expandedSpacing, fraction, fadeInterpolator));
         } else {
            paint.setLetterSpacing(expandedSpacing);
         }

         // Shadow radius and offsets interpolate from 0 at fraction 0 to the expanded values at 1.
         // The shadow color blends from 0 toward the color resolved from shadowColorList.
         this.shadowRadius = Interpolators.lerp(0.0F, this.expandedShadowRadius, fraction);
         this.shadowDx = Interpolators.lerp(0.0F, this.expandedShadowDx, fraction);
         this.shadowDy = Interpolators.lerp(0.0F, this.expandedShadowDy, fraction);
         int color = this.shadowColor = blendColors(fraction, 0, this.resolveColor(this.shadowColorList));
         paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, color);
         view.postInvalidateOnAnimation();
      }
   }

   /**
    * Sets one list for both ends and recalculates without forcing, but only if either end held a
    * different list.
    */
   public final void setTextColor(ColorStateList colors) {
      if (this.collapsedColor != colors || this.expandedColor != colors) {
         this.collapsedColor = colors;
         this.expandedColor = colors;
         this.recalculate(false);
      }
   }

   /**
    * Marks typefaceCallback cancelled, then stores the typeface and its configuration-adjusted
    * form. It returns whether the typeface changed and does not recalculate itself, so callers
    * must.
    */
   public final boolean setExpandedTypeface(Typeface typeface) {
      TypefaceCallback callback = this.typefaceCallback;
      if (callback != null) {
         callback.cancelled = true;
      }

      if (this.expandedTypeface != typeface) {
         this.expandedTypeface = typeface;
         Typeface resolved = TypefaceUtils.adjustForConfiguration(this.view.getContext().getResources().getConfiguration(), typeface);
         this.expandedResolvedTypeface = resolved;
         this.expandedDisplayTypeface = resolved == null ? this.expandedTypeface : resolved;
         return true;
      }

      return false;
   }

   /**
    * Clamps to 0..1, so -0.2 becomes 0 and 1.3 becomes 1. An unchanged value returns at once, with
    * no redraw.
    */
   public final void setExpansionFraction(float fraction) {
      if (fraction < 0.0F) {
         fraction = 0.0F;
      } else if (fraction > 1.0F) {
         fraction = 1.0F;
      }

      if (fraction != this.expansionFraction) {
         this.expansionFraction = fraction;
         Rect collapsed = this.collapsedBounds;
         float collapsedLeft = (float)collapsed.left;
         Rect expanded = this.expandedBounds;
         RectF bounds = this.currentBounds;
         bounds.left = lerp(collapsedLeft, (float)expanded.left, fraction, this.positionInterpolator);
         bounds.top = lerp(this.collapsedY, this.expandedY, fraction, this.positionInterpolator);
         bounds.right = lerp((float)collapsed.right, (float)expanded.right, fraction, this.positionInterpolator);
         bounds.bottom = lerp((float)collapsed.bottom, (float)expanded.bottom, fraction, this.positionInterpolator);
         this.currentX = lerp(this.collapsedX, this.expandedX, fraction, this.positionInterpolator);
         this.currentY = lerp(this.collapsedY, this.expandedY, fraction, this.positionInterpolator);
         // calculateAt may rebuild the layout for the new fraction before colors and shadow are
         // applied.
         this.calculateAt(fraction);
         EasingInterpolator fadeInterpolator = Interpolators.fadeInterpolator;
         this.fadeOutFraction = 1.0F - lerp(0.0F, 1.0F, 1.0F - fraction, fadeInterpolator);
         Field cachedField = ViewCompat.cachedField;
         View view = this.view;
         view.postInvalidateOnAnimation();
         this.fadeInFraction = lerp(1.0F, 0.0F, fraction, fadeInterpolator);
         view.postInvalidateOnAnimation();
         ColorStateList collapsedColors = this.collapsedColor;
         ColorStateList expandedColors = this.expandedColor;
         TextPaint paint = this.textPaint;
         if (collapsedColors != expandedColors) {
            paint.setColor(blendColors(fraction, this.resolveColor(expandedColors), this.resolveColor(this.collapsedColor)));
         } else {
            paint.setColor(this.resolveColor(collapsedColors));
         }

         float expandedSpacing = this.expandedLetterSpacing;
         float collapsedSpacing = this.collapsedLetterSpacing;
         if (expandedSpacing != collapsedSpacing) {
            paint.setLetterSpacing(lerp(collapsedSpacing, expandedSpacing, fraction, fadeInterpolator));
         } else {
            paint.setLetterSpacing(expandedSpacing);
         }

         this.shadowRadius = Interpolators.lerp(0.0F, this.expandedShadowRadius, fraction);
         this.shadowDx = Interpolators.lerp(0.0F, this.expandedShadowDx, fraction);
         this.shadowDy = Interpolators.lerp(0.0F, this.expandedShadowDy, fraction);
         int color = this.shadowColor = blendColors(fraction, 0, this.resolveColor(this.shadowColorList));
         paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, color);
         view.postInvalidateOnAnimation();
      }
   }

   /**
    * Lays the text out for this fraction without forcing, then posts an invalidate so the view
    * redraws on the next animation frame.
    */
   public final void calculateAt(float fraction) {
      this.calculate(fraction, false);
      Field cachedField = ViewCompat.cachedField;
      this.view.postInvalidateOnAnimation();
   }

   /**
    * Applies one typeface to both ends, the expanded side through setExpandedTypeface and then the
    * collapsed side, and recalculates once if either changed.
    */
   public final void setCollapsedTypeface(Typeface typeface) {
      boolean expandedChanged = this.setExpandedTypeface(typeface);
      boolean collapsedChanged;
      if (this.collapsedTypeface != typeface) {
         this.collapsedTypeface = typeface;
         Typeface resolved = TypefaceUtils.adjustForConfiguration(this.view.getContext().getResources().getConfiguration(), typeface);
         this.collapsedResolvedTypeface = resolved;
         this.collapsedDisplayTypeface = resolved == null ? this.collapsedTypeface : resolved;
         collapsedChanged = true;
      } else {
         collapsedChanged = false;
      }

      if (expandedChanged || collapsedChanged) {
         this.recalculate(false);
      }
   }

   // Rethrows any failure unchanged, including checked exceptions.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
