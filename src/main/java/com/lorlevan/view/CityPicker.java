/*
 * Province, city and district picker shown as three equal-width wheels, built from a raw text
 * resource into an ordered map from province to city to district list. Moving the province wheel
 * reloads the cities and then the districts, and moving the city wheel reloads the districts. Each
 * step writes the static province, city and area fields, which every instance shares.
 */
package com.lorlevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorlevan.R;
import com.lorlevan.utils.StreamTools;
import com.lorlevan.wheel.widget.OnWheelChangedListener;
import com.lorlevan.wheel.widget.WheelView;
import com.lorlevan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 省市区三级联动选择；静态的 province、city、area 总是当前显示的选择。
 * 数据在 res/raw/city.txt，每行：省 市 区 区 ...
 */
public class CityPicker extends LinearLayout implements OnWheelChangedListener {

    public static String province;
    public static String city;
    public static String area;

    /**
     * LinkedHashMap at both levels keeps the order of the file, and that order is the order on the
     * wheels.
     */
    private final Map<String, Map<String, String[]>> data = new LinkedHashMap<String, Map<String, String[]>>();
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView areaWheel;
    private String[] provinces;
    private String[] cities;
    private String[] areas;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Data must load before the wheels get adapters; the constructor then fills in the first
        // province's cities and districts, so the static fields hold a full selection from the
        // start.
        loadData();
        provinceWheel = addWheel();
        cityWheel = addWheel();
        areaWheel = addWheel();
        provinces = data.keySet().toArray(new String[0]);
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
        updateCities();
    }

    private void loadData() {
        try {
            String text = StreamTools.readStream(getResources().openRawResource(R.raw.city));
            for (String line : text.split("\n")) {
                // trim also drops a trailing carriage return. A line A B C D becomes province A,
                // city B and districts C and D, and lines with fewer than three tokens are
                // skipped.
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                if (!data.containsKey(parts[0])) {
                    data.put(parts[0], new LinkedHashMap<String, String[]>());
                }
                String[] districts = new String[parts.length - 2];
                System.arraycopy(parts, 2, districts, 0, districts.length);
                // A repeated city under the same province replaces its earlier district list.
                data.get(parts[0]).put(parts[1], districts);
            }
        } catch (Exception e) {
            // A missing or unreadable resource makes construction fail instead of showing empty
            // wheels.
            throw new IllegalStateException("省市区数据读取失败", e);
        }
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(getContext());
        wheel.setVisibleItems(5);
        wheel.addChangingListener(this);
        // Width 0 with weight 1 splits the row into three equal parts.
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateAreas();
        } else {
            // Only the district wheel reaches this branch, so the chosen district is read straight
            // from its new index.
            area = areas[newValue];
        }
    }

    private void updateCities() {
        province = provinces[provinceWheel.getCurrentItem()];
        cities = data.get(province).keySet().toArray(new String[0]);
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), cities));
        updateAreas();
    }

    private void updateAreas() {
        city = cities[cityWheel.getCurrentItem()];
        areas = data.get(province).get(city);
        areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), areas));
        // The district defaults to the first entry of the new list.
        area = areas[0];
    }
}
