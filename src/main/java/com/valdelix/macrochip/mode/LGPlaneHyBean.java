package com.valdelix.macrochip.mode;

/**
 * Status snapshot of the aircraft. Fields are public and unchecked; the 0/1 flags follow the codes
 * in the trailing comments.
 */
public class LGPlaneHyBean {
    public short AttitudeRoll;            // 飞机roll角
    public short AttitudePitch;        // 飞机pitch角
    public short AttitudeYaw;            // 飞机yaw角
    public int InsInitOk;            // 内部传感器
    public int BaroInitOk;            // 气压计
    public int MagInitOk;            // 电子罗盘初始化是否正常
    public int GpsInitOk;            // GPS,只表示可以接收GPS数据和工作
    public int FlowInitOk;            // 光流
    /**
     * These three calibration flags start at 1, unlike the other int fields, which keep Java's
     * default of 0.
     */
    public int InsCalib = 1;                // 无人机水平校准
    public int MagXYCalib = 1;            // 电子罗盘xy校准
    public int MagZCalib = 1;            // 电子罗盘z校准
    /**
     * 0 means calibration is done; any other value is progress.
     */
    public int CalibProgress;        // 0:ok, other:平面校准进度
    public int BatVal;                // 电池电压
    public int LowBat;                // 低电压报警 1:低
    public int TempOver;            // 过温报警 1,过温  0：正常
    public int CurrOver;            // 过流报警 ，1：报警 0：正常
    /**
     * The sense is inverted: 0 means unlocked and 1 means locked.
     */
    public int Armed;                // 飞机锁定 0：解锁 1：锁定
    public int FlyMode;            // 飞机飞行模式   1:姿态 2:定高 3:定点 4:GPS跟随 5:返回 6:航点；
    public int GoHomeStatu;        // 是否返航 0：不反航 1：反航
    public int Photo;                // 拍照命令
    public int Camera;                // 云台相机 1：前方 0：下方
    public int VideoOn;            // 视频开关，1：开 0：关
    public int Takeoff;            // 起飞
    public int AutoLand;            // 正在自动降落
    public int LandFinish;        // 降落停机
    public int GpsNum;                // 视野中卫星数量
    public int GpsFine;            // 已定位卫星数量
    public int GpsQuality;            // 定位质量 单位：cm
    public int modeGps;            // 1：无GPS 2: 2D 3:3D
    public int RcFastMode;        // 遥控器速模式  1:低速 2：中速 3：高速
    public int PTZadj;            // PTZ调整

    @Override
    public String toString() {
        return "LGPlaneHyBean{" + "AttitudeRoll=" + AttitudeRoll + ", AttitudePitch=" + AttitudePitch + ", AttitudeYaw=" + AttitudeYaw + ", InsInitOk=" + InsInitOk + ", BaroInitOk=" + BaroInitOk + ", MagInitOk=" + MagInitOk + ", GpsInitOk=" + GpsInitOk + ", FlowInitOk=" + FlowInitOk + ", InsCalib=" + InsCalib + ", MagXYCalib=" + MagXYCalib + ", MagZCalib=" + MagZCalib + ", CalibProgress=" + CalibProgress + ", BatVal=" + BatVal + ", LowBat=" + LowBat + ", TempOver=" + TempOver + ", CurrOver=" + CurrOver + ", Armed=" + Armed + ", FlyMode=" + FlyMode + ", GoHomeStatu=" + GoHomeStatu + ", Photo=" + Photo + ", Camera=" + Camera + ", VideoOn=" + VideoOn + ", Takeoff=" + Takeoff + ", AutoLand=" + AutoLand + ", LandFinish=" + LandFinish + ", GpsNum=" + GpsNum + ", GpsFine=" + GpsFine + ", GpsQuality=" + GpsQuality + ", modeGps=" + modeGps + ", RcFastMode=" + RcFastMode + ", PTZadj=" + PTZadj + "}";
    }
}
