/*
 * Bottom-anchored dialog with three linked wheels for province, city and county, filled from
 * UserDbManager queries. onCreate inflates the layout, initViews wires the buttons and registers
 * this dialog as the change listener of every wheel, and setupWheels loads the provinces and
 * starts the cascade. Changing the province reloads the cities and resets the city wheel to its
 * first entry, which reloads the counties and selects the first county. The current choice is kept
 * in the selectedProvince, selectedCity, selectedCountyName and selectedCountyCode fields. OK
 * hands that choice to the listener, or cancels the dialog if no listener is set.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.widget.OnWheelChangedListener;
import com.garralin.cloudquery_leader.widget.WheelView;
import com.garralin.cloudquery_leader.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectDialog extends Dialog implements OnWheelChangedListener {
    private SurveyApp app;
    private OnAreaSelectedListener listener = null;
    /**
     * Passed to every UserDbManager query in this class.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private TextView cancelButton;
    private TextView okButton;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel;
    private ArrayWheelAdapter<String> provinceAdapter;
    private ArrayWheelAdapter<String> cityAdapter;
    private ArrayWheelAdapter<String> countyAdapter;

    private String[] provinces;
    private String[] cities;
    private String[] counties;
    /**
     * The query results land in these lists. The parallel arrays built from them feed the wheel
     * adapters.
     */
    private List<String> provinceList = new ArrayList<String>();
    private List<String> cityList = new ArrayList<String>();
    /**
     * Each entry keeps both the county's name and its code. The wheel shows only names, and the
     * code is looked up by the same position.
     */
    private List<PubDef.CountyInfo> countyList = new ArrayList<PubDef.CountyInfo>();

    private int provinceIndex = 0;
    private int cityIndex = 0;
    protected String selectedProvince;
    protected String selectedCity;
    /**
     * These stay empty until updateCounties has loaded at least one county.
     */
    protected String selectedCountyName = "";
    private String selectedCountyCode = "";

    public AreaSelectDialog(Context context, SurveyApp app) {
        super(context);

        // The title feature has to be requested before any content is set. Doing it in the
        // constructor puts it ahead of setContentView in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Bottom gravity, no decor padding and a full-width, wrap-content window make the wheels
        // sit as a sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        this.app = app;
    }

    private void loadProvinces() {
        UserDbManager.getInstance(getContext()).getListProvince(provinceList,
                errorBuffer);
        if (provinceList != null) {
            provinces = new String[provinceList.size()];
            provinceList.toArray(provinces);
        }
    }

    private void initViews() {
        okButton = (TextView) findViewById(R.id.dlg_areasel_tv_ok);
        cancelButton = (TextView) findViewById(R.id.dlg_areasel_tv_cancel);
        provinceWheel = (WheelView) findViewById(R.id.dlg_areasel_wheel_province);
        cityWheel = (WheelView) findViewById(R.id.dlg_areasel_wheel_city);
        countyWheel = (WheelView) findViewById(R.id.dlg_areasel_wheel_county);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        countyWheel.addChangingListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a listener is set, OK does not dismiss the dialog itself. Closing it is
                // left to the listener.
                if (listener != null) {
                    listener.onAreaSelected(selectedProvince, selectedCity,
                            selectedCountyName, selectedCountyCode);
                } else {
                    cancel();
                }
            }
        });
    }

    private void setupWheels() {
        // Provinces must be loaded first, because updateCities indexes the provinces array with
        // the wheel's current item.
        loadProvinces();
        provinceAdapter = new ArrayWheelAdapter<String>(getContext(),
                provinces);
        provinceAdapter.setItemResource(R.layout.item_areasel);
        provinceAdapter.setItemTextResource(R.id.item_areasel_tv);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        countyWheel.setVisibleItems(5);
        // The cascade starts here: cities for the current province, and then their counties.
        updateCities();
        updateCounties();
    }

    private void updateCities() {
        provinceIndex = provinceWheel.getCurrentItem();
        // This needs at least one province, because the wheel index is used directly as an array
        // index.
        selectedProvince = provinces[provinceIndex];
        UserDbManager.getInstance(getContext()).getListCityByProvince(
                this.selectedProvince, cityList, errorBuffer);
        if (cityList != null) {
            cities = new String[cityList.size()];
            cityList.toArray(cities);
            cityAdapter = new ArrayWheelAdapter<String>(getContext(), cities);
            cityAdapter.setItemResource(R.layout.item_areasel);
            cityAdapter.setItemTextResource(R.id.item_areasel_tv);
            cityWheel.setViewAdapter(cityAdapter);
            // The city wheel is reset to 0 before updateCounties reads it. Otherwise an index left
            // over from a longer city list could fall outside the new cities array.
            cityWheel.setCurrentItem(0);
            updateCounties();
        }
    }

    private void updateCounties() {
        cityIndex = cityWheel.getCurrentItem();
        // The city is resolved by position, as with the province, so the cities array must already
        // match the city wheel.
        selectedCity = cities[cityIndex];
        UserDbManager.getInstance(getContext()).getListCountyByCity(
                this.selectedProvince, this.selectedCity, countyList,
                errorBuffer);
        if (countyList != null) {
            counties = new String[countyList.size()];
            // Names are copied into a plain array for the wheel. The codes stay in countyList at
            // the same indexes, which lets onChanged map a wheel position back to a code.
            for (int i = 0; i < countyList.size(); i++) {
                counties[i] = countyList.get(i).name;
            }
            countyAdapter = new ArrayWheelAdapter<String>(getContext(),
                    counties);
            countyAdapter.setItemResource(R.layout.item_areasel);
            countyAdapter.setItemTextResource(R.id.item_areasel_tv);
            countyWheel.setViewAdapter(countyAdapter);
            // The first county becomes the default selection. This relies on countyList having at
            // least one entry, because get(0) is called on it.
            countyWheel.setCurrentItem(0);
            selectedCountyName = countyList.get(0).name;
            selectedCountyCode = countyList.get(0).code;
        }
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(String province, String city, String county,
                            String code);
    }

    public void setListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A province change reloads both lower wheels, and a city change reloads only the counties. A
     * county change just records the choice: for example, newValue 2 sets the name from
     * counties[2] and the code from countyList.get(2).
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateCounties();
        } else if (wheel == countyWheel) {
            selectedCountyName = counties[newValue];
            selectedCountyCode = countyList.get(newValue).code;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the layout must exist before initViews finds the wheels, and
        // setupWheels uses those wheels.
        setContentView(R.layout.dlg_areaselect);
        initViews();
        setupWheels();
    }
}
