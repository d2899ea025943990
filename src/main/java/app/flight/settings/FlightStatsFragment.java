/*
 * Shows lifetime flight statistics. When the view is created it loads every FlyInfoBean through
 * FlyRecordStore, sums durations and distances, keeps the largest speed, distance and altitude,
 * and counts distinct addresses. The distance, altitude and speed texts are formatted by
 * refreshValueTexts in the unit stored in AppSettings. That method runs again whenever the
 * fragment is shown after being hidden, so a unit changed on another screen takes effect. Two
 * buttons open the flight record list and the seek-plane screen.
 */
package app.flight.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.drone.alerts.AppSettings;
import app.drone.alerts.UnitConverter;
import app.drone.flight.db.FlyRecordStore;

import com.sj.baselibrary.activity.SeekPlaneActivity;
import com.sj.baselibrary.flightRecord.ui.MainActivity;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计信息界面
 */
public class FlightStatsFragment extends Fragment {


    TextView durationView;

    TextView flightCountView;



    Button mainButton;

    TextView addressCountView;


    Button seekPlaneButton;


    TextView distanceView;

    TextView maxSpeedView;

    TextView maxDistanceView;

    TextView maxAltitudeView;

    /**
     * Sum of every record's getFlightDuration. It is divided by 60 to give the minutes shown, so
     * 150 shows as 2.5 min.
     */
    private int totalFlightTime = 0;

    /**
     * Adds up each record's maximum distance, not a travelled path.
     */
    private float totalDistance = 0;

    /**
     * Running maxima start at 0 and are raised only by larger record values.
     */
    private float maxSpeed = 0;

    private float maxDistance = 0;

    private float maxAltitude = 0;

    private List<FlyInfoBean> flights;


    private FlyRecordStore flyRecordStore;

    /**
     * Unit code 5 converts every metric value to feet, with speed in ft/s. Code 15 keeps metres
     * but converts speed to km/h through scaleSpeedPerHour. Every other code, including 10, shows
     * metres and m/s. Duration and counts are not touched here.
     */
    private void refreshValueTexts() {
        int unitType = AppSettings.getInstance().getUnit();
        switch (unitType) {
            case 5:
                distanceView.setText(UnitConverter.formatWithValue("%s ft", UnitConverter.metersToFeet(totalDistance)));
                maxDistanceView.setText(UnitConverter.formatWithValue("%s ft", UnitConverter.metersToFeet(maxDistance)));
                maxAltitudeView.setText(UnitConverter.formatWithValue("%s ft", UnitConverter.metersToFeet(maxAltitude)));
                maxSpeedView.setText(UnitConverter.formatWithValue("%s ft/s", UnitConverter.metersToFeet(maxSpeed)));
                break;

            default:
                distanceView.setText(UnitConverter.formatWithValue("%s m", totalDistance));
                maxDistanceView.setText(UnitConverter.formatWithValue("%s m", maxDistance));
                maxAltitudeView.setText(UnitConverter.formatWithValue("%s m", maxAltitude));
                maxSpeedView.setText(UnitConverter.formatWithValue("%s m/s", maxSpeed));
                break;

            case 15:
                distanceView.setText(UnitConverter.formatWithValue("%s m", totalDistance));
                maxDistanceView.setText(UnitConverter.formatWithValue("%s m", maxDistance));
                maxAltitudeView.setText(UnitConverter.formatWithValue("%s m", maxAltitude));
                maxSpeedView.setText(UnitConverter.formatWithValue("%s km/h", UnitConverter.scaleSpeedPerHour(maxSpeed)));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_flight_stats, container, false);
    }

    /**
     * Hide and show transactions call this. Values are reformatted only when the fragment becomes
     * visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshValueTexts();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        durationView = view.findViewById(ResourceIds.tv_total_duration);


        distanceView = view.findViewById(ResourceIds.tv_total_distance);


        flightCountView = view.findViewById(ResourceIds.tv_flight_count);


        maxDistanceView = view.findViewById(ResourceIds.tv_max_distance);


        maxAltitudeView = view.findViewById(ResourceIds.tv_max_altitude);


        maxSpeedView = view.findViewById(ResourceIds.tv_max_speed);

        mainButton = view.findViewById(ResourceIds.btn_flight_record);


        addressCountView = view.findViewById(ResourceIds.tv_address_count);


        seekPlaneButton = view.findViewById(ResourceIds.btn_seek_plane);


        // Creating the store opens the shared database if nothing has opened it yet.
        flyRecordStore = new FlyRecordStore(getContext());
        flights = flyRecordStore.getAllFlights();
        // With no records, only the address count is set to 0. The flight count, duration and
        // distance texts keep whatever the layout supplies.
        if (!flights.isEmpty()) {
            flightCountView.setText(String.format("%s", flights.size()));
            List<String> addressList = new ArrayList<>();
            // A view made again (back from the back stack) sums the records afresh.
            totalFlightTime = 0;
            totalDistance = 0;
            for (FlyInfoBean infoBean : flights) {
                totalFlightTime += infoBean.getFlightDuration();
                totalDistance += infoBean.getMaxDistance();
                if (maxSpeed < infoBean.getMaxSpeed()) {
                    maxSpeed = infoBean.getMaxSpeed();
                }
                if (maxDistance < infoBean.getMaxDistance()) {
                    maxDistance = infoBean.getMaxDistance();
                }
                if (maxAltitude < infoBean.getMaxAltitude()) {
                    maxAltitude = infoBean.getMaxAltitude();
                }
                // Empty addresses are skipped and repeats are counted once, so three flights at
                // two places give 2.
                if (!TextUtils.isEmpty(infoBean.getAddress()) && !addressList.contains(infoBean.getAddress())) {
                    addressList.add(infoBean.getAddress());
                }
            }
            // Dividing by 60f keeps fractional minutes instead of truncating them.
            float minutes = totalFlightTime / 60f;
            durationView.setText(UnitConverter.formatWithValue("%s min", minutes));
            addressCountView.setText(String.format(getString(StringIds.address_count), addressList.size()));
            refreshValueTexts();
        } else {
            addressCountView.setText(String.format(getString(StringIds.address_count), 0));
        }
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
            }
        });
        seekPlaneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SeekPlaneActivity.class);
                startActivity(intent);
            }
        });
    }
}
