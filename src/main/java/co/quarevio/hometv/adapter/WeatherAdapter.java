/*
 * Shows town weather cards as a list that seems endless: the count is Integer.MAX_VALUE and
 * positions wrap around the town list. Each card shows the town name, a weather string from
 * WeatherData when one exists, the humidity as a percentage and the temperature in degrees.
 * Passing resource 0 to ArrayAdapter works because getView inflates weather_widget itself.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.rest.xml.weather.TownWeather;

import java.util.ArrayList;
import java.util.List;

public class WeatherAdapter extends ArrayAdapter<TownWeather> {

    List<TownWeather> list;
    LayoutInflater inflater;


    public WeatherAdapter(Context context, ArrayList<TownWeather> list) {
        super(context, 0, list);
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }


    @Override
    public TownWeather getItem(int position) {
        // With 3 towns, position 7 maps to 7 % 3 = 1, the second town; an empty list makes the
        // modulo divide by zero and throw ArithmeticException.
        if (list == null) {
            return null;
        }
        return list.get(position % list.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.weather_widget, parent, false);
        }

        TextView townName = (TextView) v.findViewById(R.id.town_name);
        townName.setText(getItem(position).townName);

        TextView weatherImg = (TextView) v.findViewById(R.id.town_weather_img);
        String weather = WeatherData.getWeatherString(getItem(position).data.weather);
        // No weather string hides the view instead of leaving recycled text showing.
        if (weather == null) {
            weatherImg.setVisibility(View.GONE);
        } else {
            weatherImg.setVisibility(View.VISIBLE);
            weatherImg.setText(weather);
        }

        TextView humidity = (TextView) v.findViewById(R.id.humidity);
        humidity.setText(getItem(position).data.humidity + "%");

        TextView temperature = (TextView) v.findViewById(R.id.temperature);
        temperature.setText(getItem(position).data.temperature + "°");

        return v;
    }

}
