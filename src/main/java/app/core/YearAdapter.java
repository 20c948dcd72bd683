package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.android.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * An adapter for years in a {@link RecyclerView}.
 */
public final class YearAdapter extends RecyclerView.Adapter {

  public final com.google.android.material.datepicker.c2<?> materialCalendar;

  public YearAdapter(com.google.android.material.datepicker.c2<?> materialCalendar) {
    this.materialCalendar = materialCalendar;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    TextView textView =
        (TextView)
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mtrl_calendar_year, parent, false);
    return new YearViewHolder(textView);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    YearViewHolder yearHolder = (YearViewHolder) holder;
    // The year shown at a position is the first year plus the position.
    int year = materialCalendar.x.h7.j9 + position;
    String no = String.format(Locale.getDefault(), "", year);
    TextView yearText = yearHolder.yearText;
    yearText.setText(no);
    Context context = yearText.getContext();
    String contentDescription = CalendarUtils.getTodayCalendar().get(Calendar.YEAR) == year
        ? String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description), year)
        : String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description), year);
    yearText.setContentDescription(contentDescription);
    ThemeStyle themeStyle = materialCalendar.B;
    Calendar calendar = CalendarUtils.getTodayCalendar();
    ThemeResources themeResources =
        (ThemeResources) (calendar.get(Calendar.YEAR) == year ? themeStyle.datePattern : themeStyle.rangeFill);
    Iterator<Long> iterator = materialCalendar.w.h7().iterator();
    while (iterator.hasNext()) {
      calendar.setTimeInMillis(iterator.next().longValue());
      if (calendar.get(Calendar.YEAR) == year) {
        themeResources = (ThemeResources) themeStyle.yearFill;
      }
    }
    themeResources.applyTo(yearText);
    yearText.setOnClickListener(new com.google.android.material.datepicker.h7(this , year));
  }

  @Override
  public int getItemCount() {
    return materialCalendar.x.m2;
  }

  public static final class YearViewHolder extends RecyclerView.ViewHolder {
    public final TextView yearText;

    public YearViewHolder(TextView itemView) {
      super(itemView);
      yearText = itemView;
    }
  }
}
