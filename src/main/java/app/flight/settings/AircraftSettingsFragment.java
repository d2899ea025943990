/*
 * Shows the aircraft preference screen: three switches and a unit radio group read from and write
 * to the AppSettings singleton, while read-only rows show version strings held in static fields of
 * DroneApplication and PlayInfo. onViewCreated finds the views, loads the stored settings into the
 * controls, shows or hides rows by package variant and protocol, and binds the listeners last.
 * Because the listeners are bound after the initial setChecked calls, loading the stored values
 * does not write them back. The upgrade button asks for confirmation and then starts the
 * FirmwareUploader.
 */
package app.flight.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.drone.alerts.AppSettings;
import app.drone.alerts.FirmwareUploader;
import app.drone.alerts.PackageChecks;
import app.flight.DroneApplication;

import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 飞机设置信息界面
 */
public class AircraftSettingsFragment extends Fragment {

    /**
     * View references are null until onViewCreated assigns them, and bindListeners and
     * showVersionInfo depend on that.
     */
    Switch flyLineSwitch, textHintSwitch, audioSwitch;

    RadioButton feetRadio, metersRadio, kmhRadio;

    RadioGroup speedRadioGroup;

    TextView uavIdView;

    TextView uavVersionView;

    TextView rcVersionView;

    TextView wifiVersionView;

    TextView appVersionView;

    Button upgradeButton;

    /**
     * Holds the AppSettings singleton. It is assigned in onViewCreated before bindListeners, whose
     * lambdas read it on every change.
     */
    private AppSettings flightSettings;

    /**
     * Each control writes straight through to AppSettings on change, so nothing is stored in the
     * fragment itself.
     */
    private void bindListeners() {
        flyLineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> flightSettings.setFlyLineShown(isChecked));
        textHintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> flightSettings.setTextHintShown(isChecked));
        audioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> flightSettings.setAudioOpen(isChecked));
        // Maps the checked button to a unit code: feet gives 5, meters 10 and km/h 15, the same
        // codes onViewCreated reads back. Any other id leaves the stored unit unchanged.
        speedRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == ResourceIds.rb_unit_feet) {
                flightSettings.setUnit(5);
            } else if (checkedId == ResourceIds.rb_unit_meters) {
                flightSettings.setUnit(10);
            } else if (checkedId == ResourceIds.rb_unit_kmh) {
                flightSettings.setUnit(15);
            }
        });
        upgradeButton.setOnClickListener(v -> {
            // Without a library connection, a toast is shown and no dialog opens, so the upgrade
            // can only start while connected.
            if (!DroneApplication.getInstance().isLibConnected()) {
                Toast.makeText(getContext(), StringIds.connect_aircraft, Toast.LENGTH_SHORT).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("注意")
                    .setMessage("升级前请确保飞机电量大于20%\n请勿在升级过程中断电")
                    .setPositiveButton("开始升级", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The uploader is initialised with the current context before
                            // sendHeader, in that order. The negative button has a null listener,
                            // so it only closes the dialog.
                            FirmwareUploader uploader = FirmwareUploader.getInstance();
                            uploader.init(getContext());
                            uploader.sendHeader();
                        }
                    })
                    .setNegativeButton("取消升级", null)
                    .show();
        });
    }

    /**
     * The UAV ID and UAV version rows prefer the primary value and fall back to the secondary one,
     * and a row is hidden only when both are empty. For example, an empty uavId with a non-empty
     * secondaryUavId shows the secondary value. setText resets the label before each append, so
     * calling this again does not pile up text.
     */
    private void showVersionInfo() {
        if (!(ByteUtils.isEmpty(DroneApplication.uavId) && ByteUtils.isEmpty(DroneApplication.secondaryUavId))) {
            uavIdView.setVisibility(View.VISIBLE);
            uavIdView.setText("UAV ID:    ");
            if (!ByteUtils.isEmpty(DroneApplication.uavId)) {
                uavIdView.append(DroneApplication.uavId);
            } else {
                uavIdView.append(DroneApplication.secondaryUavId);
            }
        } else {
            uavIdView.setVisibility(View.GONE);
        }

        if (!(ByteUtils.isEmpty(DroneApplication.uavVersion) && ByteUtils.isEmpty(DroneApplication.secondaryUavVersion))) {
            uavVersionView.setVisibility(View.VISIBLE);
            uavVersionView.setText("UAV Version:    ");
            if (!ByteUtils.isEmpty(DroneApplication.uavVersion)) {
                uavVersionView.append(DroneApplication.uavVersion);
            } else {
                uavVersionView.append(DroneApplication.secondaryUavVersion);
            }
        } else {
            uavVersionView.setVisibility(View.GONE);
        }

        // The RC and WIFI rows have no fallback: each is shown only when its single source is
        // non-empty.
        if (!ByteUtils.isEmpty(DroneApplication.rcVersion)) {
            rcVersionView.setVisibility(View.VISIBLE);
            rcVersionView.setText("RC Version:    ");
            rcVersionView.append(DroneApplication.rcVersion);
        } else {
            rcVersionView.setVisibility(View.GONE);
        }

        if (!ByteUtils.isEmpty(PlayInfo.firmwareVer)) {
            wifiVersionView.setVisibility(View.VISIBLE);
            wifiVersionView.setText("WIFI Version:    ");
            wifiVersionView.append(PlayInfo.firmwareVer);
        } else {
            wifiVersionView.setVisibility(View.GONE);
        }

        // The app version row is always filled here, and the gimbal version is added after an
        // underscore when present.
        appVersionView.setText("APP Version:    ");
        appVersionView.append(AppUtils.getVersionName());

        if (!TextUtils.isEmpty(DroneApplication.gimbalVersion)) {
            appVersionView.append("_" + DroneApplication.gimbalVersion);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.fragment_aircraft_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flyLineSwitch = view.findViewById(ResourceIds.switch_fly_line);

        textHintSwitch = view.findViewById(ResourceIds.switch_text_hint);

        audioSwitch = view.findViewById(ResourceIds.switch_audio);

        feetRadio = view.findViewById(ResourceIds.rb_unit_feet);

        metersRadio = view.findViewById(ResourceIds.rb_unit_meters);

        kmhRadio = view.findViewById(ResourceIds.rb_unit_kmh);

        speedRadioGroup = view.findViewById(ResourceIds.rg_unit);


        uavIdView = view.findViewById(ResourceIds.tv_uav_id);


        uavVersionView = view.findViewById(ResourceIds.tv_uav_version);


        rcVersionView = view.findViewById(ResourceIds.tv_rc_version);


        wifiVersionView = view.findViewById(ResourceIds.tv_wifi_version);


        appVersionView = view.findViewById(ResourceIds.tv_app_version);


        upgradeButton = view.findViewById(ResourceIds.btn_upgrade);


        flightSettings = AppSettings.getInstance();
        flyLineSwitch.setChecked(flightSettings.isFlyLineShown());
        textHintSwitch.setChecked(flightSettings.isTextHintShown());
        audioSwitch.setChecked(flightSettings.isAudioOpen());

        // A stored unit outside 5, 10 and 15 leaves every radio button unchecked.
        switch (flightSettings.getUnit()) {
            case 5:
                feetRadio.setChecked(true);
                break;
            case 10:
                metersRadio.setChecked(true);
                break;
            case 15:
                kmhRadio.setChecked(true);
                break;
        }
        // Only the full variant fills the version rows. Every other variant hides all five,
        // including the app version.
        if (PackageChecks.isFullVariant()) {
            showVersionInfo();
        } else {
            ViewUtils.hide(uavIdView, uavVersionView, rcVersionView, wifiVersionView, appVersionView);
        }

        // The upgrade button is visible only when the protocol is HACK_FLY.
        if (DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
            upgradeButton.setVisibility(View.VISIBLE);
        } else {
            upgradeButton.setVisibility(View.GONE);
        }
        // The reduced variant also hides the extra settings row and panel.
        if (PackageChecks.isReducedVariant()) {
            view.findViewById(ResourceIds.extra_setting_row).setVisibility(View.GONE);
            view.findViewById(ResourceIds.extra_setting_panel).setVisibility(View.GONE);
        }
        bindListeners();

    }
}
