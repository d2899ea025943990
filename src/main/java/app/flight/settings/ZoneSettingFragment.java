/*
 * Shows one switch per map zone category and keeps a ZoneSetting from AppSettings in step with
 * them. onViewCreated finds the switches and sets each one from the stored setting, and only then
 * binds a single shared listener, so the initial setChecked calls save nothing. Each later toggle
 * sets the matching flag on that one ZoneSetting object and saves the whole object through
 * AppSettings straight away.
 */
package app.flight.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.drone.alerts.AppSettings;

import com.sj.baselibrary.model.ZoneSetting;

public class ZoneSettingFragment extends Fragment {
    /**
     * Eighteen switches, each paired with one isShow getter and one setShow setter on ZoneSetting.
     */
    private Switch aerodromeSwitch;
    private Switch gliderportSwitch;
    private Switch heliportSwitch;
    private Switch seaplaneSwitch;
    private Switch trafficZoneSwitch;
    private Switch controlAreaSwitch;
    private Switch controlZoneSwitch;
    private Switch dangerousSwitch;
    private Switch navigationWarningSwitch;
    private Switch noDroneSwitch;
    private Switch prohibitedSwitch;
    private Switch restrictedSwitch;
    private Switch militarySwitch;
    private Switch powerPlantSwitch;
    private Switch powerLineSwitch;
    private Switch generatorSwitch;
    private Switch hospitalSwitch;
    private Switch prisonSwitch;

    /**
     * Kept for the life of the view and changed in place by the listener, which saves the whole
     * object after each change.
     */
    private ZoneSetting zoneSetting;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.zoneSettingFragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Field names do not always match view ids, for example trafficZoneSwitch uses
        // airportTrafficZoneSwitch and noDroneSwitch uses noDroneAllowedSwitch; the listener below
        // matches on ids, not fields.
        aerodromeSwitch = view.findViewById(ResourceIds.aerodromeSwitch);
        gliderportSwitch = view.findViewById(ResourceIds.gliderportSwitch);
        heliportSwitch = view.findViewById(ResourceIds.heliportSwitch);
        seaplaneSwitch = view.findViewById(ResourceIds.seaplaneSwitch);
        trafficZoneSwitch = view.findViewById(ResourceIds.airportTrafficZoneSwitch);
        controlAreaSwitch = view.findViewById(ResourceIds.controlAreaSwitch);
        controlZoneSwitch = view.findViewById(ResourceIds.controlZoneSwitch);
        dangerousSwitch = view.findViewById(ResourceIds.dangerousSwitch);
        navigationWarningSwitch = view.findViewById(ResourceIds.navigationWarningSwitch);
        noDroneSwitch = view.findViewById(ResourceIds.noDroneAllowedSwitch);
        prohibitedSwitch = view.findViewById(ResourceIds.prohibitedAreaSwitch);
        restrictedSwitch = view.findViewById(ResourceIds.restrictedAreaSwitch);
        militarySwitch = view.findViewById(ResourceIds.militarySwitch);
        powerPlantSwitch = view.findViewById(ResourceIds.powerPlantSwitch);
        powerLineSwitch = view.findViewById(ResourceIds.powerLineSwitch);
        generatorSwitch = view.findViewById(ResourceIds.generatorSwitch);
        hospitalSwitch = view.findViewById(ResourceIds.hospitalSwitch);
        prisonSwitch = view.findViewById(ResourceIds.prisonSwitch);

        // Switch states come from this object before any listener exists, so loading them triggers
        // no save.
        zoneSetting = AppSettings.getInstance().getZoneSetting();
        aerodromeSwitch.setChecked(zoneSetting.isShowAerodrome());
        gliderportSwitch.setChecked(zoneSetting.isShowGliderport());
        heliportSwitch.setChecked(zoneSetting.isShowHeliport());
        seaplaneSwitch.setChecked(zoneSetting.isShowSeaplane());
        trafficZoneSwitch.setChecked(zoneSetting.isShowAirportTrafficZone());
        controlAreaSwitch.setChecked(zoneSetting.isShowControlArea());
        controlZoneSwitch.setChecked(zoneSetting.isShowControlZone());
        dangerousSwitch.setChecked(zoneSetting.isShowDangerous());
        navigationWarningSwitch.setChecked(zoneSetting.isShowNavigationWarning());
        noDroneSwitch.setChecked(zoneSetting.isShowNoDroneAllowed());
        prohibitedSwitch.setChecked(zoneSetting.isShowProhibitedArea());
        restrictedSwitch.setChecked(zoneSetting.isShowRestrictedArea());
        militarySwitch.setChecked(zoneSetting.isShowMilitary());
        powerPlantSwitch.setChecked(zoneSetting.isShowPowerPlant());
        powerLineSwitch.setChecked(zoneSetting.isShowPowerLine());
        generatorSwitch.setChecked(zoneSetting.isShowGenerator());
        hospitalSwitch.setChecked(zoneSetting.isShowHospital());
        prisonSwitch.setChecked(zoneSetting.isShowPrison());

        // Bound last for the reason above; binding earlier would write the setting back once for
        // each switch during loading.
        bindSwitchListeners();
    }

    private void bindSwitchListeners() {
        // One listener serves all switches and picks the flag by view id; an id that matches none
        // of the branches changes no flag but still saves.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                if(id == ResourceIds.aerodromeSwitch) {
                    zoneSetting.setShowAerodrome(isChecked);
                }else if(id == ResourceIds.gliderportSwitch) {
                    zoneSetting.setShowGliderport(isChecked);
                }else if(id == ResourceIds.heliportSwitch) {
                    zoneSetting.setShowHeliport(isChecked);
                }else if(id == ResourceIds.seaplaneSwitch) {
                    zoneSetting.setShowSeaplane(isChecked);
                }else if(id == ResourceIds.airportTrafficZoneSwitch) {
                    zoneSetting.setShowAirportTrafficZone(isChecked);
                }else if(id == ResourceIds.controlAreaSwitch) {
                    zoneSetting.setShowControlArea(isChecked);
                }else if(id == ResourceIds.controlZoneSwitch) {
                    zoneSetting.setShowControlZone(isChecked);
                }else if(id == ResourceIds.dangerousSwitch) {
                    zoneSetting.setShowDangerous(isChecked);
                }else if(id == ResourceIds.navigationWarningSwitch) {
                    zoneSetting.setShowNavigationWarning(isChecked);
                }else if(id == ResourceIds.noDroneAllowedSwitch) {
                    zoneSetting.setShowNoDroneAllowed(isChecked);
                }else if(id == ResourceIds.prohibitedAreaSwitch) {
                    zoneSetting.setShowProhibitedArea(isChecked);
                }else if(id == ResourceIds.restrictedAreaSwitch) {
                    zoneSetting.setShowRestrictedArea(isChecked);
                }else if(id == ResourceIds.militarySwitch) {
                    zoneSetting.setShowMilitary(isChecked);
                }else if(id == ResourceIds.powerPlantSwitch) {
                    zoneSetting.setShowPowerPlant(isChecked);
                }else if(id == ResourceIds.powerLineSwitch) {
                    zoneSetting.setShowPowerLine(isChecked);
                }else if(id == ResourceIds.generatorSwitch) {
                    zoneSetting.setShowGenerator(isChecked);
                }else if(id == ResourceIds.hospitalSwitch) {
                    zoneSetting.setShowHospital(isChecked);
                }else if(id == ResourceIds.prisonSwitch) {
                    zoneSetting.setShowPrison(isChecked);
                }
                // Saves after every single toggle, so the stored setting follows each change at
                // once rather than waiting for the view to close.
                AppSettings.getInstance().saveZoneSetting(zoneSetting);
            }
        };
        // Each switch must be registered here; a switch left out would show its stored state, but
        // changes to it would not be saved.
        aerodromeSwitch.setOnCheckedChangeListener(listener);
        gliderportSwitch.setOnCheckedChangeListener(listener);
        heliportSwitch.setOnCheckedChangeListener(listener);
        seaplaneSwitch.setOnCheckedChangeListener(listener);
        trafficZoneSwitch.setOnCheckedChangeListener(listener);
        controlAreaSwitch.setOnCheckedChangeListener(listener);
        controlZoneSwitch.setOnCheckedChangeListener(listener);
        dangerousSwitch.setOnCheckedChangeListener(listener);
        navigationWarningSwitch.setOnCheckedChangeListener(listener);
        noDroneSwitch.setOnCheckedChangeListener(listener);
        prohibitedSwitch.setOnCheckedChangeListener(listener);
        restrictedSwitch.setOnCheckedChangeListener(listener);
        militarySwitch.setOnCheckedChangeListener(listener);
        powerPlantSwitch.setOnCheckedChangeListener(listener);
        powerLineSwitch.setOnCheckedChangeListener(listener);
        generatorSwitch.setOnCheckedChangeListener(listener);
        hospitalSwitch.setOnCheckedChangeListener(listener);
        prisonSwitch.setOnCheckedChangeListener(listener);
    }
}
