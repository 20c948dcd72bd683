/*
 * Builds view trees for a screen out of LinearLayout and FrameLayout pieces, using the shared
 * colours set in the static block together with UiFactory's dp conversion and label factory.
 * addSection turns a list of CardItem objects into titled two-column card rows and appends them to
 * a container. createHeroCard assembles a gradient banner, with text on the left and a drawn
 * LogoView on the right, followed by a badge title row and an info line. createInfoPanel builds a
 * small title/value box. createTopMargin and createVerticalLayout are the small helpers the
 * builders reuse, and findValue reads a plan item's quota map with a fallback key.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static builders plus the nested LogoView; every builder except addSection returns a
 * detached view for the caller to place.
 */
public final class LayoutHelper {
   /**
    * Set once in the static block; primaryColor colours section titles, panel values and the hero
    * headline, while surfaceColor and accentColor are used only by the hero badge.
    */
   public static final int accentColor;
   public static final int primaryColor;
   public static final int surfaceColor;

   static {
      primaryColor = Color.rgb(31, 52, 99);
      surfaceColor = Color.rgb(255, 243, 215);
      accentColor = Color.rgb(183, 119, 25);
   }

   // Lays the items out as a two-column grid of cards below a section title.
   public static void addSection(LinearLayout container, String key, String title, List items, int primaryIconColor, int secondaryIconColor) {
      // An empty list adds nothing, not even the title. Elements of the raw List must be CardItem,
      // or the cast below throws ClassCastException.
      if (!items.isEmpty()) {
         Context context = container.getContext();
         LinearLayout section = createVerticalLayout(context);
         // String.concat throws NullPointerException on a null key, unlike the + used for the card
         // tags below.
         section.setTag(StringDecoder.decode(new byte[]{},
                 new byte[]{}).concat(key));
         section.addView(UiFactory.createLabel(context, title, 14.0F, primaryColor, true));

         // Steps two items per row: for 5 items, i takes 0, 2 and 4, giving three rows, the last
         // holding item 4 and a filler.
         for(int i = 0; i < items.size(); i += 2) {
            LinearLayout row = new LinearLayout(context);

            for(int column = 0; column < 2; ++column) {
               // Width 0 with weight 1 splits the row into two equal columns whatever their
               // content.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
               if (column == 1) {
                  // Only the second column gets the 10dp left margin, so the gap sits between the
                  // two cards and not at the row's edge.
                  params.leftMargin = UiFactory.dpToPx(context, 10);
               }

               int itemIndex = i + column;
               if (itemIndex >= items.size()) {
                  // Empty filler keeps a lone last card at half width.
                  row.addView(new View(context), params);
               } else {
                  LinearLayout card = createVerticalLayout(context);
                  CardItem item = (CardItem)items.get(itemIndex);
                  card.setTag(StringDecoder.decode(new byte[]{},
                          new byte[]{}) + item.key);
                  // 12dp padding on all sides, inside a near-white background with 14dp rounded
                  // corners.
                  card.setPadding(UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 12));
                  GradientDrawable cardBg = AppUtils3.createColorDrawable(Color.rgb(249, 250, 253));
                  cardBg.setCornerRadius((float)UiFactory.dpToPx(context, 14));
                  card.setBackground(cardBg);
                  // The icon is built from the item's iconId and title in the two colours the
                  // caller passed, shown as a 36dp square.
                  ImageView icon = IconViewFactory.createIconView(context, item.iconId, item.title, primaryIconColor, secondaryIconColor);
                  icon.setTag(StringDecoder.decode(new byte[]{},
                          new byte[]{}));
                  card.addView(icon, new LinearLayout.LayoutParams(UiFactory.dpToPx(context, 36), UiFactory.dpToPx(context, 36)));
                  card.addView(UiFactory.createLabel(context, item.title, 13.0F, UiFactory.colorTextSecondary, true), createTopMargin(context, 8));
                  // Muted, smaller text with 2dp extra line spacing, placed 4dp below the title,
                  // which itself sits 8dp below the icon.
                  TextView description = UiFactory.createLabel(context, item.description, 11.0F, UiFactory.colorTextMuted, false);
                  description.setTag(StringDecoder.decode(new byte[]{},
                          new byte[]{}));
                  description.setLineSpacing((float)UiFactory.dpToPx(context, 2), 1.0F);
                  card.addView(description, createTopMargin(context, 4));
                  row.addView(card, params);
               }
            }

            // Each row sits 10dp below the title or the previous row.
            section.addView(row, createTopMargin(context, 10));
         }

         // The section is attached only after all its rows are built, 20dp below whatever the
         // container already holds.
         container.addView(section, createTopMargin(context, 20));
      }
   }

   /**
    * Returns a vertical stack of the hero frame, a badge title row and the caller's infoText; all
    * other text here is decoded from fixed bytes.
    */
   public static LinearLayout createHeroCard(Context context, String infoText) {
      LinearLayout layout = createVerticalLayout(context);
      FrameLayout hero = new FrameLayout(context);
      hero.setTag(StringDecoder.decode(new byte[]{},
              new byte[]{}));
      // Two pale blues blended from top-left to bottom-right. The 190dp minimum height leaves room
      // for the 166dp-tall logo.
      GradientDrawable heroBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(230, 239, 255), Color.rgb(246, 249, 255)});
      heroBg.setCornerRadius((float)UiFactory.dpToPx(context, 24));
      hero.setBackground(heroBg);
      hero.setMinimumHeight(UiFactory.dpToPx(context, 190));
      LinearLayout textWrap = createVerticalLayout(context);
      TextView key = UiFactory.createLabel(context,
              StringDecoder.decode(new byte[]{},
              new byte[]{}), 11.0F, UiFactory.colorPrimary, true);
      // Letter spacing is in ems, so 0.15 adds 15% of the text size between letters of this
      // caption.
      key.setLetterSpacing(0.15F);
      textWrap.addView(key);
      TextView headline = UiFactory.createLabel(context,
              StringDecoder.decode(new byte[]{},
              new byte[]{}), 25.0F, primaryColor, true);
      headline.setTag(StringDecoder.decode(new byte[]{},
              new byte[]{}));
      headline.setLineSpacing((float)UiFactory.dpToPx(context, 3), 1.0F);
      textWrap.addView(headline, createTopMargin(context, 9));
      TextView subtitle = UiFactory.createLabel(context,
              StringDecoder.decode(new byte[]{},
              new byte[]{}), 12.0F, UiFactory.colorTextMuted, false);
      textWrap.addView(subtitle, createTopMargin(context, 9));
      // The 144dp right margin keeps the text clear of the logo: 136dp logo width plus its 4dp
      // margin is 140dp, leaving a 4dp gap.
      FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
      textParams.leftMargin = UiFactory.dpToPx(context, 20);
      textParams.rightMargin = UiFactory.dpToPx(context, 144);
      hero.addView(textWrap, textParams);
      LogoView logoView = new LogoView(context);
      // Both children use vertical centring, so text and logo stay aligned as the frame grows past
      // its minimum height.
      FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(UiFactory.dpToPx(context, 136), UiFactory.dpToPx(context, 166), Gravity.END | Gravity.CENTER_VERTICAL);
      logoParams.rightMargin = UiFactory.dpToPx(context, 4);
      hero.addView(logoView, logoParams);
      layout.addView(hero, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      LinearLayout badgeRow = new LinearLayout(context);
      badgeRow.setGravity(Gravity.CENTER_VERTICAL);
      // A 32dp icon in the surface and accent colours, hidden from accessibility services, with a
      // title label 10dp to its right.
      UiFactory.IconView badge = new UiFactory.IconView(context,
              StringDecoder.decode(new byte[]{},
              new byte[]{}), surfaceColor, accentColor, 17.0F);
      badge.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      badgeRow.addView(badge, new LinearLayout.LayoutParams(UiFactory.dpToPx(context, 32), UiFactory.dpToPx(context, 32)));
      TextView title = UiFactory.createLabel(context,
              StringDecoder.decode(new byte[]{},
              new byte[]{}), 20.0F, UiFactory.colorTextPrimary, true);
      LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      titleParams.leftMargin = UiFactory.dpToPx(context, 10);
      badgeRow.addView(title, titleParams);
      // The badge row sits 22dp below the hero, and infoText 8dp below the badge row.
      layout.addView(badgeRow, createTopMargin(context, 22));
      layout.addView(UiFactory.createLabel(context, infoText, 13.0F, UiFactory.colorTextMuted, false), createTopMargin(context, 8));
      return layout;
   }

   /**
    * A muted title above a bold primary-coloured value 6dp lower, in a 12dp-padded box with 14dp
    * corners.
    */
   public static LinearLayout createInfoPanel(Context context, String title, String value) {
      LinearLayout panel = createVerticalLayout(context);
      panel.setPadding(UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 12));
      GradientDrawable panelBg = AppUtils3.createColorDrawable(Color.rgb(247, 249, 253));
      panelBg.setCornerRadius((float)UiFactory.dpToPx(context, 14));
      panel.setBackground(panelBg);
      panel.addView(UiFactory.createLabel(context, title, 12.0F, UiFactory.colorTextMuted, false));
      panel.addView(UiFactory.createLabel(context, value, 14.0F, primaryColor, true), createTopMargin(context, 6));
      return panel;
   }

   /**
    * Width matches the parent and height wraps content; only the top margin is set, converted from
    * dp, which is how the builders here space stacked views.
    */
   public static LinearLayout.LayoutParams createTopMargin(Context context, int dp) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = UiFactory.dpToPx(context, dp);
      return params;
   }

   // Looks the value up under a first key and falls back to a second one.
   public static Long findValue(PlanPickerView.PlanItem item) {
      // Returns null when neither key is found; a key mapped to null counts as missing, since only
      // the result of get is checked.
      Long value = item.quotas.get(StringDecoder.decode(new byte[]{},
              new byte[]{}));
      if (value == null) {
         value = item.quotas.get(StringDecoder.decode(new byte[]{},
                 new byte[]{}));
      }

      return value;
   }

   public static LinearLayout createVerticalLayout(Context context) {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      return layout;
   }

   /**
    * Draws a fixed illustration with Canvas shape calls; the one paint and rect are reused by
    * every shape instead of being allocated per draw.
    */
   public static final class LogoView extends View {
      public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      public final RectF rect = new RectF();

      public LogoView(Context context) {
         super(context);
         this.setTag(StringDecoder.decode(new byte[]{},
                 new byte[]{}));
         // The view is decorative, so it is excluded from accessibility services.
         this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      }

      /**
       * Each shape uses whatever colour was set last, so every setFillColor must come before the
       * shapes it is meant to colour.
       */
      public final void setFillColor(int color) {
         this.paint.setColor(color);
         this.paint.setStyle(Paint.Style.FILL);
      }

      /**
       * Uses the same radius for both corner axes; rect is overwritten on each call.
       */
      public final void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float radius) {
         this.rect.set(left, top, right, bottom);
         canvas.drawRoundRect(this.rect, radius, radius, this.paint);
      }

      // Draws a 20x20 tile with a white dot or a white square in its centre.
      public final void drawBadge(Canvas canvas, float x, float y, int fillColor, boolean circle) {
         this.setFillColor(fillColor);
         this.drawRoundRect(canvas, x, y, x + 20.0F, y + 20.0F, 6.0F);
         // White at alpha 225 over the tile; the centre mark is a radius-4 circle at +10, or a
         // square from +6 to +14, so 8 units wide.
         this.setFillColor(Color.argb(225, 255, 255, 255));
         if (circle) {
            canvas.drawCircle(x + 10.0F, y + 10.0F, 4.0F, this.paint);
         } else {
            this.drawRoundRect(canvas, x + 6.0F, y + 6.0F, x + 14.0F, y + 14.0F, 2.0F);
         }

      }

      @Override
      public final void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         // The artwork is designed on a 160x190 canvas and scaled to fit, centred.
         float scale = Math.min((float)this.getWidth() / 160.0F, (float)this.getHeight() / 190.0F);
         // Pairs with the final restore, so the translate and scale do not leak into later drawing
         // on the same canvas.
         canvas.save();
         canvas.translate(((float)this.getWidth() - 160.0F * scale) / 2.0F, ((float)this.getHeight() - 190.0F * scale) / 2.0F);
         canvas.scale(scale, scale);
         this.setFillColor(Color.rgb(216, 228, 255));
         // The background circle, the warm circle at top right and the pale oval at the bottom go
         // first, so the shapes drawn later cover them.
         canvas.drawCircle(88.0F, 100.0F, 65.0F, this.paint);
         this.setFillColor(Color.rgb(255, 228, 166));
         canvas.drawCircle(131.0F, 39.0F, 21.0F, this.paint);
         this.setFillColor(Color.rgb(201, 215, 247));
         canvas.drawOval(25.0F, 163.0F, 142.0F, 177.0F, this.paint);
         // Each rotated group is wrapped in save/restore so its rotation, taken about the given
         // pivot, applies only to that group.
         canvas.save();
         canvas.rotate(12.0F, 83.0F, 99.0F);
         this.setFillColor(Color.rgb(132, 165, 237));
         this.drawRoundRect(canvas, 46.0F, 34.0F, 126.0F, 165.0F, 14.0F);
         canvas.restore();
         canvas.save();
         // The front card is tilted -7 degrees: a dark frame, a white face inset by 5 units, a
         // pale panel, two short bars, four badges and a line.
         canvas.rotate(-7.0F, 80.0F, 99.0F);
         this.setFillColor(Color.rgb(35, 66, 132));
         this.drawRoundRect(canvas, 37.0F, 24.0F, 116.0F, 162.0F, 15.0F);
         this.setFillColor(Color.WHITE);
         this.drawRoundRect(canvas, 42.0F, 30.0F, 111.0F, 156.0F, 11.0F);
         this.setFillColor(Color.rgb(232, 239, 255));
         this.drawRoundRect(canvas, 47.0F, 48.0F, 106.0F, 127.0F, 8.0F);
         this.setFillColor(Color.rgb(60, 95, 168));
         this.drawRoundRect(canvas, 65.0F, 36.0F, 88.0F, 39.0F, 2.0F);
         this.setFillColor(Color.rgb(166, 185, 221));
         this.drawRoundRect(canvas, 65.0F, 146.0F, 88.0F, 149.0F, 2.0F);
         // A 2x2 grid of badges 26 units apart (54 to 80, 58 to 84); with 20-unit tiles this
         // leaves a 6-unit gap.
         this.drawBadge(canvas, 54.0F, 58.0F, Color.rgb(67, 118, 235), true);
         this.drawBadge(canvas, 80.0F, 58.0F, Color.rgb(246, 186, 80), false);
         this.drawBadge(canvas, 54.0F, 84.0F, Color.rgb(127, 164, 239), false);
         this.drawBadge(canvas, 80.0F, 84.0F, Color.rgb(75, 165, 153), true);
         this.setFillColor(Color.rgb(186, 202, 233));
         this.drawRoundRect(canvas, 54.0F, 115.0F, 98.0F, 118.0F, 2.0F);
         canvas.restore();
         canvas.save();
         // The small card is drawn as a pale copy offset by 3 and 5 units, then a white copy on
         // top, which gives a shadow.
         canvas.rotate(8.0F, 128.0F, 113.0F);
         this.setFillColor(Color.rgb(206, 218, 244));
         this.drawRoundRect(canvas, 106.0F, 94.0F, 155.0F, 141.0F, 12.0F);
         this.setFillColor(Color.WHITE);
         this.drawRoundRect(canvas, 103.0F, 89.0F, 152.0F, 136.0F, 12.0F);
         this.setFillColor(Color.rgb(70, 116, 220));
         this.drawRoundRect(canvas, 114.0F, 99.0F, 127.0F, 112.0F, 4.0F);
         this.setFillColor(Color.rgb(190, 207, 244));
         this.drawRoundRect(canvas, 131.0F, 99.0F, 141.0F, 112.0F, 3.0F);
         this.drawRoundRect(canvas, 114.0F, 119.0F, 141.0F, 123.0F, 2.0F);
         canvas.restore();
         // These unrotated shapes come last, so they are drawn above every card.
         this.setFillColor(Color.WHITE);
         this.drawRoundRect(canvas, 7.0F, 65.0F, 37.0F, 96.0F, 10.0F);
         this.setFillColor(Color.rgb(250, 193, 94));
         canvas.drawCircle(22.0F, 80.0F, 7.0F, this.paint);
         this.setFillColor(Color.rgb(118, 154, 226));
         canvas.drawCircle(23.0F, 128.0F, 4.0F, this.paint);
         canvas.drawCircle(126.0F, 16.0F, 3.0F, this.paint);
         // Undoes the translate and scale from the first save.
         canvas.restore();
      }
   }
}
