/*
 * Reads every stored flight summary once in onCreate and shows each as a text row of date,
 * duration in minutes and maximum distance in meters. The rows are built in the same order as
 * flights, so a row's position indexes flights directly. Samples are loaded only on a tap, fetched
 * from FlyRecordStore by the flight's detail_id and attached to the summary. The summary then
 * travels as a Serializable extra together with all its samples.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.drone.alerts.UnitConverter;
import app.drone.flight.db.FlyRecordStore;
import app.ui.BaseActivity;

import com.sj.baselibrary.model.FlyInfoBean;
import com.valdelix.macrochip.ruko.drone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The flight records list (opened from the statistics tab): one row per stored flight. A tap loads
 * the flight's samples and opens its replay in DetailActivity.
 */
public class MainActivity extends BaseActivity {

    private FlyRecordStore flyRecordStore;
    private List<FlyInfoBean> flights;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_flight_record);
        findViewById(R.id.flight_record_back).setOnClickListener(v -> finish());

        flyRecordStore = new FlyRecordStore(this);
        flights = flyRecordStore.getAllFlights();
        List<String> rows = new ArrayList<>();
        for (FlyInfoBean info : flights) {
            // flightDuration is in seconds, so 150 s becomes 2.5 before the min suffix; the exact
            // text comes from UnitConverter.formatWithValue.
            rows.add(info.getLogDate() + "    " + UnitConverter.formatWithValue("%s min", info.getFlightDuration() / 60f)
                    + "    " + UnitConverter.formatWithValue("%s m", info.getMaxDistance()));
        }
        ListView listView = findViewById(R.id.flight_record_list);
        listView.setEmptyView(findViewById(R.id.flight_record_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FlyInfoBean info = flights.get(position);
            info.setData(flyRecordStore.getFlightDetails(info.getDetail_id()));
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("FLY_INFO", info);
            startActivity(intent);
        });
    }
}
