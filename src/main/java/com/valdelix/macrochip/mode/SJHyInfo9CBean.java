package com.valdelix.macrochip.mode;

/**
 * Extended status report, stored as received; the ranges in the comments are not enforced.
 * OASensor is a bit field, so test single bits, e.g. OASensor & 0x02 for sensor calibration in
 * progress.
 */
public class SJHyInfo9CBean {

    /**
     * Unlike most flags here, 0 means failure and 1 means success.
     */
    public int MagInterference;          //磁罗盘干扰 0失败 1成功
    //电池电压 范围：0~20000  单位 mV
    public int BatVal;
    //GPS质量 范围：0~255     最大误差  单位cm
    public int GpsQuality;
    //室内模式  0：室外 1：室内
    public int IndoorMode;
    //电池容量 范围：0~100 单位%
    public int BatPer;
    //遥控器距离是否为长距离跳频 0近距离 1远距离
    public int IsUseLongDis;
    //距离 单位：米
    public int Distance;
    //遥控器音量 范围：0~255
    public int RmoteVol;
    //0:正常 1:IMU数据有异常
    public int IMUAccFlag;
    //遥感手势是否生效 0未知/默认 1开/生效 2否/不生效
    public int YawRotate;
    //0:正常 1:罗盘有异常
    public int MagErr;
    //0:正常 1:高度限制生效
    public int HeighLimt;
    //0:正常 1:到达最远飞行距离
    public int DistanceLimit;
    //0:关闭调试模式, 1:WiFi测试模式
    public int WiFiTestMode;
    //0.无告警 1.距离小于最大安全距离 2.前方小于安全距离 3.后方小于安全距离 4.左侧小于安全距离 5.右侧小于安全距离 6.遥控左侧小于安全距离 7.遥控右侧小于安全距离
    public int OAWarn;
    //0.无 //dm 单位 decimeter
    public int OADis;
    //0：不需要校准 1：需要
    public int MagNeedCal;
    //运动模式 0：标准 1：运动
    public int SportMode;
    //OA传感器配置  BIT0：自动避障  BIT1:OA传感器校准中 BIT2:前视OA Sensor异常 BIT3:下视OA Sensor异常 = 1 测试模式 BIT4:检测到风 BIT5:正常飞行实验
    public int OASensor;
    //变焦   1远 2近 3停
    public int ZoomInOut;
    //自动驾驶仪     0：关闭 1：开启
    public int AutoMode;
    //当前RTL状态值：0:SLEEP; 1:MoveToStartPoint; 2:LandingStart; 3:Landing; 4:MoveToConePoint; 5:Braking;
    public int RtlSetp;

    /**
     * Included in toString so logged reports show every received field.
     */
    public int Reserve;   //保留字段

    @Override
    public String toString() {
        return "SJHyInfo9CBean{" + "MagInterference=" + MagInterference + ", BatVal=" + BatVal + ", GpsQuality=" + GpsQuality + ", IndoorMode=" + IndoorMode + ", BatPer=" + BatPer + ", IsUseLongDis=" + IsUseLongDis + ", Distance=" + Distance + ", RmoteVol=" + RmoteVol + ", IMUAccFlag=" + IMUAccFlag + ", YawRotate=" + YawRotate + ", MagErr=" + MagErr + ", HeighLimt=" + HeighLimt + ", DistanceLimit=" + DistanceLimit + ", WiFiTestMode=" + WiFiTestMode + ", OAWarn=" + OAWarn + ", OADis=" + OADis + ", MagNeedCal=" + MagNeedCal + ", SportMode=" + SportMode + ", OASensor=" + OASensor + ", ZoomInOut=" + ZoomInOut + ", AutoMode=" + AutoMode + ", RtlSetp=" + RtlSetp + ", Reserve=" + Reserve + '}';
    }
}
