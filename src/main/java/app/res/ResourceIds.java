package app.res;

/** @noinspection ALL*/
public final class ResourceIds {
    /**
     * These are compile-time constants, so the compiler copies each value into every class that
     * reads it. A changed value here only reaches those classes once they are recompiled.
     */
    public static final int resLowerA = 2131230785;
    public static final int resLowerA0 = 2131230985;
    public static final int resLowerA1 = 2131231146;
    public static final int resLowerB = 2131230787;
    public static final int resLowerB0 = 2131230989;
    public static final int resLowerB1 = 2131231147;
    public static final int resLowerC = 2131230788;
    public static final int resLowerC0 = 2131231002;
    public static final int resLowerC1 = 2131231150;
    public static final int resLowerD = 2131230789;
    public static final int resLowerD0 = 2131231009;
    public static final int resLowerD1 = 2131231151;
    public static final int resLowerE = 2131230792;
    public static final int resLowerE0 = 2131231011;
    public static final int resLowerE1 = 2131231152;
    public static final int resLowerF = 2131230793;
    public static final int resLowerF0 = 2131231012;
    public static final int resLowerF1 = 2131231154;
    public static final int resLowerG = 2131230798;
    public static final int resLowerG0 = 2131231014;
    public static final int resLowerG1 = 2131231155;
    public static final int resLowerH = 2131230799;
    public static final int resLowerH0 = 2131231016;
    public static final int resLowerH1 = 2131231156;
    public static final int resLowerI = 2131230800;
    public static final int resLowerI0 = 2131231025;
    public static final int resLowerI1 = 2131231158;
    public static final int resLowerJ = 2131230801;
    public static final int resLowerJ0 = 2131231026;
    public static final int resLowerJ1 = 2131231167;
    public static final int resLowerK = 2131230804;
    public static final int resLowerK0 = 2131231027;
    public static final int resLowerK1 = 2131231179;
    public static final int resLowerL = 2131230806;
    public static final int resLowerL0 = 2131231031;
    public static final int resLowerL1 = 2131231180;
    public static final int resLowerM = 2131230809;
    public static final int resLowerM0 = 2131231032;
    public static final int resLowerM1 = 2131231184;
    public static final int resLowerN = 2131230813;
    public static final int resLowerN0 = 2131231033;
    public static final int resLowerN1 = 2131231188;
    public static final int resLowerO = 2131230814;
    public static final int resLowerO0 = 2131231034;
    public static final int resLowerO1 = 2131231189;
    public static final int resLowerP = 2131230819;
    public static final int resLowerP0 = 2131231037;
    public static final int resLowerP1 = 2131231195;
    public static final int resLowerQ = 2131230820;
    public static final int resLowerQ0 = 2131231040;
    public static final int resLowerQ1 = 2131231196;
    public static final int resLowerR = 2131230821;
    public static final int resLowerR0 = 2131231042;
    public static final int resLowerR1 = 2131231197;
    public static final int resLowerS = 2131230834;
    public static final int resLowerS0 = 2131231044;
    public static final int resLowerS1 = 2131231201;
    public static final int resLowerT = 2131230835;
    public static final int resLowerT0 = 2131231045;
    public static final int resLowerT1 = 2131231203;
    public static final int resLowerU = 2131230845;
    public static final int resLowerU0 = 2131231050;
    public static final int resLowerU1 = 2131231204;
    public static final int resLowerV = 2131230848;
    public static final int resLowerV0 = 2131231051;
    public static final int resLowerV1 = 2131231205;
    public static final int resLowerW = 2131230860;
    public static final int resLowerW0 = 2131231052;
    public static final int resLowerW1 = 2131231218;
    public static final int resLowerX = 2131230862;
    public static final int resLowerX0 = 2131231054;
    public static final int resLowerX1 = 2131231219;
    public static final int resLowerY = 2131230863;
    public static final int resLowerY0 = 2131231058;
    public static final int resLowerY1 = 2131231226;
    public static final int resLowerZ = 2131230868;
    public static final int resLowerZ0 = 2131231062;
    public static final int resLowerZ1 = 2131231227;

    /**
     * The uppercase set continues the lowercase one: resA is 2131230869, just above resLowerZ at
     * 2131230868.
     */
    public static final int resA = 2131230869;
    public static final int resA0 = 2131231064;
    public static final int resA1 = 2131231232;
    public static final int resB = 2131230871;
    public static final int resB0 = 2131231069;
    public static final int resB1 = 2131231247;
    public static final int resC = 2131230874;
    public static final int resC0 = 2131231070;
    public static final int resC1 = 2131231256;
    public static final int resD = 2131230875;
    public static final int resD0 = 2131231073;
    public static final int resD1 = 2131231257;
    public static final int resE = 2131230876;
    public static final int resE0 = 2131231084;
    public static final int resE1 = 2131231272;
    public static final int resF = 2131230878;
    public static final int resF0 = 2131231089;
    public static final int resF1 = 2131231286;
    public static final int resG = 2131230880;
    public static final int resG0 = 2131231093;
    public static final int resG1 = 2131231287;
    public static final int resH = 2131230885;
    public static final int resH0 = 2131231094;
    public static final int resH1 = 2131231288;
    public static final int resI = 2131230886;
    public static final int resI0 = 2131231095;
    public static final int resI1 = 2131231291;
    public static final int resJ = 2131230888;
    public static final int resJ0 = 2131231098;
    public static final int resJ1 = 2131231294;
    public static final int resK = 2131230902;
    public static final int resK0 = 2131231101;
    public static final int resK1 = 2131231295;
    public static final int resL = 2131230903;
    public static final int resL0 = 2131231102;
    public static final int resL1 = 2131231298;
    public static final int resM = 2131230906;
    public static final int resM0 = 2131231103;
    public static final int resM1 = 2131231301;
    public static final int resN = 2131230914;
    public static final int resN0 = 2131231108;
    public static final int resN1 = 2131231307;
    public static final int resO = 2131230916;
    public static final int resO0 = 2131231113;
    public static final int resO1 = 2131231318;
    public static final int resP = 2131230937;
    public static final int resP0 = 2131231115;
    public static final int resP1 = 2131231324;
    public static final int resQ = 2131230940;
    public static final int resQ0 = 2131231124;
    public static final int resQ1 = 2131231325;
    /**
     * From resR on, the uppercase set has no 1 variant, so resQ1 is the last 1 variant.
     */
    public static final int resR = 2131230942;
    public static final int resR0= 2131231125;
    public static final int resS = 2131230944;
    public static final int resS0= 2131231127;
    public static final int resT = 2131230946;
    public static final int resT0= 2131231129;
    public static final int resU = 2131230950;
    public static final int resU0= 2131231134;
    public static final int resV = 2131230961;
    public static final int resV0= 2131231137;
    public static final int resW = 2131230963;
    public static final int resW0= 2131231138;
    public static final int resX = 2131230968;
    public static final int resX0= 2131231139;
    public static final int resY = 2131230970;
    public static final int resY0= 2131231140;
    public static final int resZ = 2131230982;
    public static final int resZ0= 2131231145;

}
