/*
 * Shows a popup with brightness, contrast and saturation bars. Each bar change sends a six-byte
 * packet through DroneApplication, shows the value on a percent scale and stores the raw value in
 * DroneApplication's static fields. Because the values live there, a new popup starts from them,
 * and sendAllSettings can resend all three without a popup. The confirm button only closes the
 * popup.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.flight.DroneApplication;

public class ImageAdjustPopup
{
    private View contentView;
    private PopupWindow popupWindow;
    private Button confirmButton;
    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    private SeekBar saturationBar;
    private TextView brightnessValue;
    private TextView contrastValue;
    private TextView saturationValue;

    public ImageAdjustPopup(Context context)
    {
        contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutImageAdjust, null);
        confirmButton = contentView.findViewById(ResourceIds.confirmButton);
        brightnessBar = contentView.findViewById(ResourceIds.brightnessBar);
        contrastBar = contentView.findViewById(ResourceIds.contrastBar);
        saturationBar = contentView.findViewById(ResourceIds.saturationBar);
        brightnessValue = contentView.findViewById(ResourceIds.brightnessValue);
        contrastValue = contentView.findViewById(ResourceIds.contrastValue);
        saturationValue = contentView.findViewById(ResourceIds.saturationValue);
        // One listener serves all three bars and branches on the bar's view id, so the bars must
        // keep these layout ids.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                int id = seekBar.getId();
                if(id == ResourceIds.brightnessBar) //设置亮度
                {
                    ImageAdjustPopup.sendBrightness(progress);
                    // Dividing by 2.55 shows the raw value as a percent, and the int cast
                    // truncates: 128 shows 50, and 255 shows 100.
                    brightnessValue.setText(String.valueOf((int)((float)progress/2.55F)));
                    // Kept in the application's static fields so the next popup restores it and
                    // sendAllSettings can resend it.
                    DroneApplication.imageBrightness = progress;
                }
                else if (id == ResourceIds.contrastBar) //设置对比度
                {
                    sendContrast(progress);
                    contrastValue.setText(String.valueOf((int)((float)progress/2.55F)));
                    DroneApplication.imageContrast = progress;
                }
                else if (id == ResourceIds.saturationBar) //设置饱和度
                {
                    sendSaturation(progress);
                    saturationValue.setText(String.valueOf((int)((float)progress/2.55F)));
                    DroneApplication.imageSaturation = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        };
        // The listeners are attached before the saved values are restored. A restore that changes
        // a bar's progress therefore fires onProgressChanged, which fills the label and sends the
        // value again at once.
        brightnessBar.setOnSeekBarChangeListener(listener);
        contrastBar.setOnSeekBarChangeListener(listener);
        saturationBar.setOnSeekBarChangeListener(listener);
        // 重设为上一次的值
        brightnessBar.setProgress(DroneApplication.imageBrightness);
        contrastBar.setProgress(DroneApplication.imageContrast);
        saturationBar.setProgress(DroneApplication.imageSaturation);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissPopup();
            }
        });
        // Content-sized and focusable, so the popup takes touch and key focus until it is
        // dismissed.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private static void sendSaturation(int progress)
    {
        // The cast keeps the low 8 bits, so progress 200 goes out as the byte 0xC8. The three
        // packets differ only in their fifth byte.
        byte[] bytesSaturation = new byte[]{ (byte)0xFF, 'S', 'T', (byte)0x04, (byte)0x03, (byte)progress };
        DroneApplication.getInstance().sendPacket(bytesSaturation);
    }

    private static void sendBrightness(int progress)
    {
        byte[] bytesBrightness = new byte[]{ (byte)0xFF, 'S', 'T', (byte)0x04, (byte)0x01, (byte)progress };
        DroneApplication.getInstance().sendPacket(bytesBrightness);
    }

    private static void sendContrast(int progress)
    {
        byte[] bytesContrast = new byte[]{ (byte)0xFF, 'S', 'T', (byte)0x04, (byte)0x02, (byte)progress };
        DroneApplication.getInstance().sendPacket(bytesContrast);
    }

    /**
     * Sends the three stored values in brightness, contrast, saturation order. It needs no popup
     * or view, so it can run before any popup was created.
     */
    public static void sendAllSettings()
    {
        sendBrightness(DroneApplication.imageBrightness);
        sendContrast(DroneApplication.imageContrast);
        sendSaturation(DroneApplication.imageSaturation);
    }

    public void dismissPopup()
    {
        popupWindow.dismiss();
    }

    public void showPopup(View anchor)
    {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
