/*
 * Throttles and localizes drone alert messages, keyed on their two-character prefix, and may play
 * a voice cue for each one it lets through. Most throttled kinds have a ready flag. The first
 * matching message clears the flag and passes, and a new java.util.Timer sets the flag back after
 * a fixed delay. While the flag is clear, later messages of that kind come back as an empty
 * string. Landing ("29") has no timer: only a later "25" or "26" message re-arms it. The timer
 * resets run on each Timer's own background thread, not on the caller's thread.
 */
package app.drone.alerts;

import app.res.VoiceCue;
import com.valdelix.baselibrary.utils.AppUtils;
import java.util.Timer;
import java.util.TimerTask;

public class AlertFilter {
    // 语音播放
    private boolean speakEnabled = true;
    // 正在执行降落的状态位
    private boolean landingPending = false;
    /**
     * Read once when the filter is built, so a later language change does not affect this
     * instance.
     */
    private final boolean useChinese = AppUtils.isChinese();
    // 电池电压过低
    private boolean lowVoltageReady = true;
    // 指南针告警
    private boolean compassReady = true;
    private boolean alert03Ready = true;
    private boolean alert22Ready = true;
    private boolean alert12Ready = true;
    // 遥控与飞机断开连接 / 遥控与飞机交互中断
    private boolean alert31Ready = true;
    private boolean alert36Ready = true;
    private boolean alert39Ready = true;
    private boolean alert05Ready = true;
    // 返航
    private boolean returnHomeReady = true;

    /**
     * Turning speech off only silences the cues; cooldowns and text rewriting still apply.
     */
    public void setSpeakEnabled(boolean value) {
        this.speakEnabled = value;
    }

    /**
     * Branches are tested in order on the message start, and the first match wins. An empty return
     * means the message is suppressed. A null argument throws NullPointerException at the first
     * startsWith call.
     */
    public String filterMessage(String raw) {
        if (raw.startsWith("29")) {
            // A second "29" is dropped for as long as landingPending stays set, however much time
            // passes.
            if (landingPending) {
                return "";
            } else {
                landingPending = true;
                // The returned text replaces raw entirely, so anything after the "29" prefix is
                // dropped.
                String text = (useChinese ? "29降落" : "29landing");
                if(speakEnabled) {
                    SoundPlayer.playSound(VoiceCue.landing);
                }
                return text;
            }
        } else if (raw.startsWith("08")) {
            // 08 电池电压过低
            if (!lowVoltageReady) {
                return "";
            }
            lowVoltageReady = false;
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.lowVoltage);
            }
            // Only Chinese rewrites the text; English keeps the incoming message as is.
            if(useChinese){
                raw = "08无人机电压低";
            }
            // Cooldown is 30 s for the custom package and 60 s otherwise. For example, a second
            // "08" arriving 45 s after the first passes in the custom build but is suppressed in
            // the other.
            long time = PackageChecks.isCustomPackage() ? 30000 : 60000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    lowVoltageReady = true;
                }
            }, time);
        } else if (raw.startsWith("00")) {
            // 00 指南针 受到干扰
            if (!compassReady) {
                return "";
            }
            this.compassReady = false;
            // The compass text is always replaced by a fixed localized sentence; no voice cue is
            // played for it.
            if (useChinese) {
                raw = "00指南针受到干扰,移动无人机或者校准指南针";
            } else {
                raw = "00compass interfered, move drone or calibrate compass";
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    compassReady = true;
                }
            }, 7000);
        } else if (raw.startsWith("03")) {
            if (!alert03Ready) {
                return "";
            }
            alert03Ready = false;
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert03);
            }
            // Cooldown of 13 s; 22 uses 18 s, while 12, 31 and 36 use 20 s.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert03Ready = true;
                }
            }, 13000);
        } else if (raw.startsWith("22")) {
            if (!alert22Ready) {
                return "";
            }
            // "22", "12", "39" and "05" are only throttled: no voice cue and no text change.
            alert22Ready = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert22Ready = true;
                }
            }, 18000);
        } else if (raw.startsWith("12")) {
            if (!alert12Ready) {
                return "";
            }
            alert12Ready = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert12Ready = true;
                }
            }, 20000);
        } else if (raw.startsWith("31")) {
            // 遥控与飞机交互中断
            if (!alert31Ready) {
                return "";
            }
            alert31Ready = false;
            // For English custom builds the replacement text starts with "33", so anything reading
            // the prefix of the result sees 33 rather than 31.
            if (!useChinese && PackageChecks.isCustomPackage()) {
                raw = "33Controller not connected to drone or connection been interrupted";
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert31Ready = true;
                }
            }, 20000);
        } else if (raw.startsWith("36")) {
            if (!alert36Ready) {
                return "";
            }
            alert36Ready = false;
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert36);
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert36Ready = true;
                }
            }, 20000);
        } else if (raw.startsWith("39")) {
            if (!alert39Ready) {
                return "";
            }
            alert39Ready = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert39Ready = true;
                }
            }, 10000);
        } else if (raw.startsWith("05")) {
            if (!alert05Ready) {
                return "";
            }
            alert05Ready = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    alert05Ready = true;
                }
            }, 10000);
        } else if (raw.startsWith("25")) {
            // 取消降落
            landingPending = false;
            // landingPending has just been cleared, so the next "29" is announced again. "25"
            // itself is never throttled.
            if(useChinese){
                raw = "25取消降落";
            }
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.cancelLanding);
            }
            return raw;
        }else if (raw.startsWith("30")) {
            if (!returnHomeReady) {
                return "";
            }
            returnHomeReady = false;
            // Text is always replaced by a fixed localized string before the 10 s cooldown starts.
            if(useChinese){
                raw = "30返航";
            }else{
                raw = "30Return home";
            }
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.returnHome);
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    returnHomeReady = true;
                }
            }, 10000);
        }else if(raw.startsWith("33")){
            // "33" has no cooldown; it is only rewritten for English custom builds.
            if(!useChinese &&PackageChecks.isCustomPackage()){
                raw = "33Controller low battery";
            }

        }else if (raw.startsWith("26")) {
            // "26" re-arms landing like "25", but without a cue or rewrite.
            landingPending = false;
            return raw;
        }else if(raw.startsWith("27")){
            // "27", "34", "10", "11" and "35" play their cue on every occurrence with no cooldown
            // and leave the text unchanged.
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert27);
            }
        }else if(raw.startsWith("34")){
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert34);
            }
        }else if(raw.startsWith("10")){
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert10);
            }
        }else if(raw.startsWith("11")){
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert11);
            }
        }else if(raw.startsWith("35")){
            if(speakEnabled) {
                SoundPlayer.playSound(VoiceCue.alert35);
            }
        }else {
            // Unrecognized prefixes pass through unchanged, without sound.
            return raw;
        }
        // Reached by every branch that did not return early, returning raw with any rewrite
        // applied.
        return raw;
    }
}
