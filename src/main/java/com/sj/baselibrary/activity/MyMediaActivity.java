/*
 * Adds a floating claim button on top of the media screen that this class inherits. The button is
 * shown only when the device's last known location resolves to a country whose id is not "cn",
 * AppUtils.isChinese() is false, and the email count stored in AppSettings is five or less. Each
 * tap raises that stored count and opens a confirmation dialog. Its YES button hands a fixed
 * address and subject to a mail app through sendEmail.
 */
package com.sj.baselibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.res.DrawableIds;
import app.drone.alerts.AppSettings;

import com.bravetra.activity.MediaActivity;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

public class MyMediaActivity extends MediaActivity {
    /**
     * Mirrors the email count kept in AppSettings. onCreate loads it only when shouldShowClaim()
     * passes, and the click listener increments it before saving it back.
     */
    private int clickCount = 0;

    /**
     * Three conditions must all hold: a last known location exists, it resolves to a Country whose
     * id, lowercased, is not "cn", and AppUtils.isChinese() is false. A null location or a null
     * country returns false before anything else is checked.
     */
    private boolean shouldShowClaim() {
        LocationHelper helper = new LocationHelper(this);
        Location location = helper.getLastKnownLocation();
        if (location == null) return false;
        Country country = LocationUtils.getCountry(this,location);
        if (country == null || "cn".equals(country.getId().toLowerCase()) || AppUtils.isChinese()) {// judge location
            return false;
        }
        return true;
    }


    public  void  sendEmail(String[] email, String subject) {
        // ACTION_SENDTO with a bare "mailto:" Uri limits the chooser to mail apps. The recipients
        // and subject travel as extras rather than in the Uri.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:"));
        data.putExtra(Intent.EXTRA_EMAIL, email);
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //add claim button

        ViewGroup container = findViewById(android.R.id.content);
        final CustomButton button = new CustomButton(this);
        button.setImageResource(DrawableIds.claimIcon);
        button.setBackground(null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // The margin is converted from dp so the offset is the same physical size on any screen
        // density. Only the left margin is set, so the button sits at the top of the frame, pushed
        // 60dp in from the left.
        int margin = ViewUtils.dpToPx(this, 60f);
        params.leftMargin = margin;
        container.addView(button,params);

        if (!shouldShowClaim()) {
            button.setVisibility(View.GONE);
        } else if ((clickCount = AppSettings.getInstance().getEmailCount()) > 5) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count with this click is saved: a field of 3 saves 4. Past five the button
                // stays hidden.
                AppSettings.getInstance().setEmailCount(++clickCount);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyMediaActivity.this);
                final String strEmail = "FREE BATTERY ";
                alertDialog.setMessage("To CLAIM it, send \"" + strEmail + "\" to us.");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendEmail(new String[]{"battery@shop.example"}, "FREE BATTERY");
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });


    }
}
