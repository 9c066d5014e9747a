/*
 * Plain holder for one scene's display layout and read timing, filled from indices 1 to 14 of the
 * native info array.
 */
package com.hihonor.environment.entity;

public class ShowPicInfo {
    public int upLeft_x;
    public int upLeft_y;
    public int showRgb;
    public int backRgb;
    public int backLightLevel;
    public int height;
    public int width;
    public int showTime;
    public int readDelayTime;
    public int readTime;
    public int readPerDelay;
    public int sideFlag;
    public int sideRgb;
    public int sideWidth;
}
