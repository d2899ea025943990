/*
 * Shows and edits three flight limits and pushes them to the aircraft as a short binary frame:
 * maximum distance, maximum height and go-home altitude. Each seek bar holds a progress value, and
 * a getter turns it into the real value by adding an offset. refreshViews loads the stored values
 * from AppSettings, and bindListeners wires up the novice switch, the bar clamping and the save
 * button. Saving starts CommandThread, which resends a frame built from the bars every two
 * seconds, up to five times, until saveSettings sets stopped and writes the bar values to
 * AppSettings. sendSettings builds the same kind of frame from the stored settings instead and
 * sends it once.
 */
package app.flight.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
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
import app.drone.alerts.PackageChecks;
import app.drone.alerts.UnitConverter;
import app.flight.DroneApplication;

import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.FlyMapView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

public class FlightLimitFragment extends Fragment {
    /**
     * The single shared instance returned by getInstance, created lazily on the first call.
     */
    private static FlightLimitFragment instance;
    SeekBar distanceBar;
    TextView distanceValue;
    SeekBar heightBar;
    TextView heightValue;
    SeekBar goHomeBar;
    TextView goHomeValue;
    TextView titleLabel;
    Switch limitSwitch;
    Button saveButton;
    private ProgressDialog progressDialog;
    /**
     * Added to distance and height progress to get the stored value, so progress 0 means 10; the
     * distance label in onProgressChanged hard-codes the same 10.
     */
    private static int progressOffset = 10;
    /**
     * Set by saveSettings to end the CommandThread loop early and cleared by the save button
     * before each run; it is read from the worker thread.
     */
    private boolean stopped;
    /**
     * Non-null only while a send loop is running; run() sets it back to null when the loop ends,
     * and saveSettings does nothing while it is null.
     */
    private CommandThread commandThread;
    /**
     * When true, frames carry 0x01 in their unit byte, otherwise 0x00.
     */
    private boolean metricUnits = AppUtils.isChinese();

    /**
     * Distance as shown to the user, twice the stored distance value; returned by getDistance.
     */
    private int distance;
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Stored distance value: progress 90 gives 100, which the screen shows as 200.
     */
    private int getDistanceValue() {
        return distanceBar.getProgress() + progressOffset;
    }

    TextView tipLabel;
    // Offset of the go-home altitude bar; depends on the package variant
    private static int goHomeOffset = 10;
    TextView tipView;

    /**
     * Height value: progress 40 gives 50, and with max 110 the range is 10 to 120.
     */
    private int getHeightValue() {
        return heightBar.getProgress() + progressOffset;
    }
    TextView heightLabel;
    public static FlightLimitFragment getInstance() {
        if (instance == null) {
            instance = new FlightLimitFragment();
        }
        return instance;
    }

    /**
     * Depends on which package branch refreshViews last took for goHomeOffset: progress 20 gives
     * 50 in the default package (offset 30) and 30 otherwise.
     */
    private int getGoHomeValue() {
        return goHomeBar.getProgress() + goHomeOffset;
    }

    /**
     * Connects the switch, all three bars and the save button; every later change made by the user
     * or by code passes through these listeners.
     */
    private void bindListeners() {

        limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Turning the switch on locks the bars and forces preset values; each setProgress
                // fires onProgressChanged, which also shows the save button.
                if(checked) {
                    distanceBar.setEnabled(!checked);
                    heightBar.setEnabled(!checked);
                    goHomeBar.setEnabled(!checked);

                    // Distance progress 5 is stored value 15 and is shown as (5 + 10) * 2 = 30,
                    // which matches the text set below; height progress 20 is 30.
                    distanceBar.setProgress(15 - progressOffset);
                    heightBar.setProgress(30 - progressOffset);
                    goHomeBar.setProgress(AppSettings.defaultAltitude - goHomeOffset);


                    distanceValue.setText("30");
                    heightValue.setText("30");
                    goHomeValue.setText(""+AppSettings.defaultAltitude);
                }else {
                    VLog.logInfo("---onCheckedChanged--");
                    AlertDialog.Builder build = new AlertDialog.Builder(getContext());
                    build.setCancelable(false);
                    build.setMessage(getString(StringIds.limitOffMessage));
                    build.setNegativeButton(getString(StringIds.limitOffCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            limitSwitch.setChecked(true);
                        }
                    });
                    build.setPositiveButton(getString(StringIds.limitOffConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            distanceBar.setEnabled(true);
                            heightBar.setEnabled(true);
                            goHomeBar.setEnabled(true);
                        }
                    });
                    build.show();
                }

            }
        });

        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(seekBar.getId() == ResourceIds.distanceSeekBar) {
                    // The label shows the doubled value: progress 40 is stored as 50 and shown as
                    // 100.
                    distanceValue.setText(String.valueOf((progress + 10) * 2));
                }else if(seekBar.getId() == ResourceIds.heightSeekBar){
                    heightValue.setText(String.valueOf(progress + progressOffset));
                }else if(seekBar.getId() == ResourceIds.goHomeSeekBar) {
                    // Outside the default package the go-home bar may not pass the height bar, and
                    // both offsets are 10 there, so equal progress means equal altitude. With
                    // height progress 40 (value 50), dragging go-home to 60 snaps it back to 40
                    // and shows 50.
                    if(progress > heightBar.getProgress() && !PackageChecks.isDefaultPackage()) {
                        goHomeBar.setProgress(heightBar.getProgress());
                        goHomeValue.setText(String.valueOf(heightBar.getProgress()+goHomeOffset));
                    }
                    else {
                        goHomeValue.setText(String.valueOf(progress + goHomeOffset));

                    }
                }
                // Any change reveals the save button, including programmatic ones once listeners
                // are bound; refreshViews hides it again.
                saveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int id = seekBar.getId();
                // Applies the same rule when the user releases either the height or the go-home
                // bar, so lowering the height below go-home pulls go-home down too.
                if(!PackageChecks.isDefaultPackage() && (id == ResourceIds.heightSeekBar || id == ResourceIds.goHomeSeekBar)){

                    if(goHomeBar.getProgress() > heightBar.getProgress()){
                        goHomeBar.setProgress(heightBar.getProgress());
                        goHomeValue.setText(String.valueOf(heightBar.getProgress()+progressOffset));
                    }
                }
            }
        };

        distanceBar.setOnSeekBarChangeListener(seekBarChangeListener);
        heightBar.setOnSeekBarChangeListener(seekBarChangeListener);
        goHomeBar.setOnSeekBarChangeListener(seekBarChangeListener);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent without a link, and the toast is the only feedback.
                if(!DroneApplication.getInstance().isLibConnected()) {
                    Toast.makeText(getContext(), StringIds.notConnected, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is built once per view and reused; onDestroyView clears it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setMessage(getString(StringIds.savingSettings));
                }
                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // Cleared before starting so that an earlier saveSettings does not end the new
                // loop at once. A second tap while a loop is running only re-shows the dialog, and
                // the running loop reads the bars on each pass, so it picks up new values.
                stopped = false;
                if(commandThread == null) {
                    commandThread = new CommandThread();
                    commandThread.start();
                }
            }
        });

    }

    /**
     * Sets bar ranges and labels for the current protocol and package, then loads the stored
     * values. Distance max 1490, 990 or 740 allows stored values up to 1500, 1000 or 750.
     */
    private void refreshViews() {
        if(DroneApplication.isRelaySupported()) {
            distanceBar.setMax(1490);
            titleLabel.setText(StringIds.distanceTitleExtended);
        }
        else if(DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
            distanceBar.setMax(990);
            titleLabel.setText(StringIds.distanceTitleHackFly);
        }
        else {
            distanceBar.setMax(740);

            titleLabel.setText(StringIds.distanceTitleDefault);
        }
        // In the default package, go-home runs from 30 to 100 with offset 30; otherwise it runs
        // from 10 to 120 with offset 10, and the go-home tip view is shown.
        if(PackageChecks.isDefaultPackage()){
            goHomeOffset = 30;
            goHomeBar.setMax(70);
            tipLabel.setText(StringIds.goHomeTipDefaultPackage);
            tipView.setVisibility(View.INVISIBLE);
            heightBar.setMax(110);
            heightLabel.setText(StringIds.heightTitle);
        } else{
            heightBar.setMax(110);
            heightLabel.setText(StringIds.heightTitle);
            goHomeOffset = 10;
            goHomeBar.setMax(110);
            tipLabel.setText(StringIds.goHomeTip);
            tipView.setVisibility(View.VISIBLE);
        }
        // The distance field and the distance label both hold twice the stored value.
        distance = settings.getDistance() * 2;
        limitSwitch.setChecked(settings.isNovice());
        distanceBar.setProgress(settings.getDistance() - progressOffset);
        heightBar.setProgress(settings.getFlyAltitude() - progressOffset);
        // Uses goHomeOffset, so this has to come after goHomeOffset is set above.
        goHomeBar.setProgress(settings.getReturnAltitude() - goHomeOffset);
        distanceValue.setText(settings.getDistance() * 2 + "");
        heightValue.setText(settings.getFlyAltitude() + "");
        goHomeValue.setText(settings.getReturnAltitude() + "");
        // Novice mode keeps the bars locked, as the switch listener does.
        if(settings.isNovice()) {
            distanceBar.setEnabled(false);
            heightBar.setEnabled(false);
            goHomeBar.setEnabled(false);
        }
        // Hidden because the values just loaded are already the stored ones.
        saveButton.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.flightLimitFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the dialog tied to the destroyed view so that the next save builds one for the new
        // context.
        progressDialog = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        limitSwitch = view.findViewById(ResourceIds.limitSwitch);
        titleLabel = view.findViewById(ResourceIds.distanceTitle);

        distanceBar = view.findViewById(ResourceIds.distanceSeekBar);
        distanceValue = view.findViewById(ResourceIds.distanceValue);

        heightBar = view.findViewById(ResourceIds.heightSeekBar);
        heightValue = view.findViewById(ResourceIds.heightValue);
        heightLabel = view.findViewById(ResourceIds.heightTitle);

        goHomeBar = view.findViewById(ResourceIds.goHomeSeekBar);
        goHomeValue = view.findViewById(ResourceIds.goHomeValue);
        tipLabel = view.findViewById(ResourceIds.goHomeTip);
        saveButton = view.findViewById(ResourceIds.saveButton);
        tipView = view.findViewById(ResourceIds.goHomeHint);
        // Values are loaded before listeners are bound; in the reverse order setChecked(false)
        // would open the confirmation dialog during loading.
        refreshViews();
        bindListeners();
    }

    public int getDistance() {
        return distance;
    }
    /**
     * Sends one frame built from the values already stored in AppSettings rather than from the
     * bars, and refreshes distance and the map warning radius.
     */
    public void sendSettings() {
        boolean limitOn = settings.isNovice();
        int distanceV = settings.getDistance();
        int heightV = settings.getFlyAltitude();
        int gohomeV = settings.getReturnAltitude();
        distance = distanceV * 2;
        // The radius is capped at 300: a stored 100 gives 200, and a stored 200 gives 300.
        FlyMapView.warningRadius = Math.min((distance), 300);
        byte[] bytes;
        // Frame layout depends on the protocol and on droneType. Each frame ends in a XOR
        // checksum byte.
        if(DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
            // HACK_FLY frame: three header bytes, then the settings bean encoded by LGDataUtils
            // copied in from index 3, with the checksum in byte 9.
            bytes = new byte[10];
            bytes[0] = 0x68;
            bytes[1] = 0x1A;
            bytes[2] = 0x06;
            SJHySettingBean bean = new SJHySettingBean();
            bean.Limhigh = (short) heightV;
            bean.Limdistance = (short) (distance);
            bean.Gohomehigh = (short) gohomeV;
            byte[] b = LGDataUtils.convertSJHySetInfo(bean);
            System.arraycopy(b, 0, bytes, 3, b.length);
            bytes[9] = (byte) (bytes[1] ^ bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7] ^ bytes[8] ^ bytes[9]);

        }else if(DroneApplication.droneType == 2){
            // droneType 2 frame: height, doubled distance and go-home altitude as 16-bit values at
            // bytes 4, 6 and 8, with the unit flag at byte 10; this frame has no novice byte.
            bytes = new byte[12];
            bytes[0] = 0x5A;
            bytes[1] = 0x55;
            bytes[2] = 0x08;
            bytes[3] = 0x08;
            byte[] b = UnitConverter.shortToBytes((short) heightV);
            System.arraycopy(b, 0, bytes, 4, 2);
            b = UnitConverter.shortToBytes((short) this.distance);
            System.arraycopy(b, 0, bytes, 6, 2);
            b = UnitConverter.shortToBytes((short) gohomeV);
            System.arraycopy(b, 0, bytes, 8, 2);
            if(metricUnits) {
                bytes[10] = 0x01;
            }
            else {
                bytes[10] = 0x00;
            }
            //校验和
            bytes[11] = (byte) (bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7]
                    ^ bytes[8] ^ bytes[9] ^ bytes[10]);
        } else {
            // Frame for other drones: one byte each for height, distance and go-home, the novice
            // flag in byte 7, the unit flag in byte 8, and the doubled distance as a 16-bit value
            // in bytes 9 and 10.
            bytes = new byte[12];
            bytes[0] = 0x5A;
            bytes[1] = 0x55;
            bytes[2] = 0x08;
            bytes[3] = 0x06;
            bytes[4] = (byte)heightV;
            // The single-byte distance is capped at 250 (0xFA); a stored 400 sends 0xFA here while
            // bytes 9 and 10 still hold 800.
            if(distanceV > 250) {
                bytes[5] = (byte)0xfa;
            }
            else bytes[5] = (byte)distanceV;
            bytes[6] = (byte)gohomeV;
            if(limitOn) {
                bytes[7] = (byte)0x2f;
            }
            else {
                bytes[7] = (byte)0x20;
            }
            if(metricUnits) {
                bytes[8] = (byte)0x01;
            }
            else {
                bytes[8] = (byte)0x00;
            }
            byte[] b = UnitConverter.shortToBytes((short) distance);
            System.arraycopy(b, 0, bytes, 9, 2);
            //校验和
            bytes[11] = (byte)(bytes[2]^bytes[3]^bytes[4]^bytes[5]^bytes[6]
                    ^bytes[7]^bytes[8]^bytes[9]^bytes[10]);
        }

        DroneApplication.getInstance().sendData(bytes);
    }

    /**
     * Ends the send loop and commits the bar values to AppSettings, the map warning radius and
     * distance. It does nothing when no loop is running, so once the loop has finished its five
     * sends nothing is committed.
     */
    public void saveSettings() {
        if(commandThread == null) {
            return;
        }
        // The worker leaves the loop at its next condition check after this flag is set.
        stopped = true;
        settings.setNovice(limitSwitch.isChecked());
        settings.setDistance(getDistanceValue());
        settings.setFlyAltitude(getHeightValue());
        settings.setReturnAltitude(getGoHomeValue());
        FlyMapView.warningRadius = Math.min(getDistanceValue() * 2, 300);
        distance = getDistanceValue() * 2;
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Runs off the UI thread and reads the bars and the switch on every pass, so changes made
     * while it runs go into later frames.
     */
    private class CommandThread extends Thread{
        @Override
        public void run() {
            byte[] bytes;
            // Up to five frames two seconds apart, about ten seconds in all unless stopped is set.
            for(int i = 0; i < 5 && !stopped; i++) {
                if(DroneApplication.protocol == ProtocolEnum.HACK_FLY) {
                    bytes = new byte[10];
                    bytes[0] = 0x68;
                    bytes[1] = 0x1A;
                    bytes[2] = 0x06;
                    SJHySettingBean bean = new SJHySettingBean();
                    bean.Limhigh = (short) getHeightValue();
                    bean.Limdistance = (short) ((getDistanceValue() * 2));
                    bean.Gohomehigh = (short) getGoHomeValue();
                    byte[] b = LGDataUtils.convertSJHySetInfo(bean);
                    System.arraycopy(b, 0, bytes, 3, b.length);
                    // XOR of bytes 1 to 8; the header byte 0 is left out.
                    bytes[9] = (byte) (bytes[1] ^ bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7] ^ bytes[8]);
                }else {
                    if(DroneApplication.droneType == 2) {
                        bytes = new byte[12];
                        bytes[0] = 0x5A;
                        bytes[1] = 0x55;
                        bytes[2] = 0x08;
                        bytes[3] = 0x08;
                        byte[] b = UnitConverter.shortToBytes((short) getHeightValue());
                        System.arraycopy(b, 0, bytes, 4, 2);
                        b = UnitConverter.shortToBytes((short) (getDistanceValue() * 2));
                        System.arraycopy(b, 0, bytes, 6, 2);
                        b = UnitConverter.shortToBytes((short) getGoHomeValue());
                        System.arraycopy(b, 0, bytes, 8, 2);
                        if(metricUnits) {
                            bytes[10] = 0x01;
                        }
                        else {
                            bytes[10] = 0x00;
                        }
                        //校验和
                        bytes[11] = (byte) (bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7]
                                ^ bytes[8] ^ bytes[9] ^ bytes[10]);
                    }else {
                        bytes = new byte[12];
                        bytes[0] = 0x5A;
                        bytes[1] = 0x55;
                        bytes[2] = 0x08;
                        bytes[3] = 0x06;
                        bytes[4] = (byte)getHeightValue();
                        if(getDistanceValue() > 250) {
                            bytes[5] = (byte)0xfa;
                        }
                        else bytes[5] = (byte)getDistanceValue();
                        bytes[6] = (byte)getGoHomeValue();
                        if(limitSwitch.isChecked()) {
                            bytes[7] = (byte)0x2f;
                        }
                        else {
                            bytes[7] = (byte)0x20;
                        }
                        if(metricUnits) {
                            bytes[8] = (byte)0x01;
                        }
                        else {
                            bytes[8] = (byte)0x00;
                        }
                        byte[] b = UnitConverter.shortToBytes((short) (getDistanceValue() * 2));
                        System.arraycopy(b, 0, bytes, 9, 2);
                        //校验和
                        bytes[11] = (byte)(bytes[2]^bytes[3]^bytes[4]^bytes[5]^bytes[6]
                                ^bytes[7]^bytes[8]^bytes[9]^bytes[10]);
                    }
                }
                DroneApplication.getInstance().sendData(bytes);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    VLog.logError(e);
                }
            }
            // Clearing the field lets the next save tap start a fresh loop, and saveSettings does
            // nothing until then.
            commandThread = null;
        }
    }
}
