/*
 * Maps a screen size in pixels and an ActivityInfo orientation to fixed home UI dimensions, a
 * wallpaper GUID and a matching directory string. Every public method first reduces the size to
 * one of three device names through getDeviceName, then picks a value for that device in the
 * requested orientation. getDeviceName accepts the two sides in either order, and sizes it does
 * not recognize fall back to DEVICE_IRONMAX. getGUID and getDirString hold the same four hex
 * groups for each device and orientation, so a change to one must be matched in the other.
 * Orientations other than portrait or landscape give -1 for the dimension methods and null for the
 * other two.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.pm.ActivityInfo;
import android.util.Log;

import evmetia.sleekui.MComDef;

public class SleekUIHomeResConfig {
        /*For UI width and height....*/
        private int mHomeResWidth;
        private int mHomeResHeight;
        
        /**
         * Debug switch; while true, getDeviceName logs each lookup under the tag STCH.
         */
        private static final boolean D = true;
        
        /**
         * Device name
         */
        public final static String DEVICE_IRONMAX = "IronMax";    
        /**
         * The lookups below compare these names with equals, so each value must stay distinct from
         * the others.
         */
        public final static String DEVICE_CARBONPLAY = "CarbonPlay";
        public final static String DEVICE_TINBOOST = "IronTinboost";
        
        /**
         * Matches the exact pixel pair in either order, so 480x854 and 854x480 give the same name.
         * Any other size, such as 720x1280, reaches the final else and yields DEVICE_IRONMAX, so
         * the result is never null and the equals calls in the callers cannot fail.
         */
        private static String getDeviceName(int width, int height){
                /**
                 * device's width and height
                 */
                String deviceName = null;
                if( ( width == 480 && height == 854 ) ||
                        ( width == 854 && height == 480 ) ){
                    deviceName = DEVICE_IRONMAX;
                } else if( ( width == 540 && height == 960 ) || 
                        ( width == 960 && height == 540 ) ){
                    deviceName = DEVICE_CARBONPLAY;
                }  else if( ( width == 320 && height == 480 ) ||
                        ( width == 480 && height == 320 ) ){
                    deviceName = DEVICE_TINBOOST;
                } else {
                    deviceName = DEVICE_IRONMAX;
                }
                if(D) Log.d("STCH", "Device Name: " + deviceName);
                
                return deviceName;
        }
        
        /**
         * Get different resolution's UI width
         * @param uiwidth Current UI width
         * @param uiheight Current UI height
         * @param orientation If landscape, orientation should be set to 0, otherwise set to 1
         * @return Corresponding UI width value
         */
        public static int getSleekUIHomeWidth(int uiwidth, int uiheight, int orientation){
            // Stays -1 when orientation is neither SCREEN_ORIENTATION_PORTRAIT nor
            // SCREEN_ORIENTATION_LANDSCAPE, for example SCREEN_ORIENTATION_UNSPECIFIED.
            int width = -1;
            String deviceName = getDeviceName(uiwidth, uiheight);
            // Portrait gives the shorter side of the matched device whatever order the caller
            // passed. For example, 960x540 matches DEVICE_CARBONPLAY and returns 540 here.
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                if(deviceName.equals(DEVICE_IRONMAX) ){
                    width = 480;
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    width = 540;
                } else if(deviceName.equals(DEVICE_TINBOOST)){
                    width = 320;
                } else {
                    width = 480;
                }
            } else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                if(deviceName.equals(DEVICE_IRONMAX) ){
                    width = 854;
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    width = 960;
                } else if(deviceName.equals(DEVICE_TINBOOST)){
                    width = 480;
                } else {
                    width = 854;
                }
            }
            return width;
        }
        
        /**
         * Get different resolution's UI height
         * @param uiwidth Current UI width
         * @param uiheight Current UI height
         * @param orientation If landscape, orientation should be set to 0, otherwise set to 1
         * @return Corresponding UI height value
         */
        public static int getSleekUIHomeHeight(int uiwidth, int uiheight, int orientation){
            // Mirrors getSleekUIHomeWidth with the axes swapped, so the two results together form
            // the device size in the requested orientation. For example, 480x854 in landscape
            // gives width 854 and height 480. The result is -1 when the orientation is neither
            // portrait nor landscape.
            int height = -1;
            String deviceName = getDeviceName(uiwidth, uiheight);
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                if(deviceName.equals(DEVICE_IRONMAX)){
                    height = 854;
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    height = 960;
                } else if(deviceName.equals(DEVICE_TINBOOST)){
                    height = 480;
                } else {
                    height = 854;
                }
            } else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                if(deviceName.equals(DEVICE_IRONMAX)){
                    height = 480;
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    height = 540;
                } else if(deviceName.equals(DEVICE_TINBOOST)){
                    height = 320;
                } else {
                    height = 480;
                }
            }
            return height;
        }
        
        /**
         * Get corresponding wallpaper GUID value
         * @param width The width of device resolution
         * @param height The height of device resolution
         * @param orientation Landscape or portrait
         * @return The GUID value fits the device resolution and landscape or portrait
         */
        public static MComDef.GUID getGUID(int width, int height, int orientation){
            // The device is found before the orientation check, so the same fallback to
            // DEVICE_IRONMAX applies here as in the dimension methods.
            String deviceName = getDeviceName(width, height);
            // Stays null unless orientation is portrait or landscape, so callers must check the
            // result before using its fields.
            MComDef.GUID guid = null;
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                // A new GUID is made on each portrait call and first filled with the
                // DEVICE_IRONMAX values, which the empty DEVICE_IRONMAX branch keeps. The other
                // two devices overwrite all four fields.
                guid = new MComDef.GUID();
                guid.mData1 = 0xAC1F0FA0;
                guid.mData2 = 0x05A91A44;
                guid.mData3 = 0x0000012F;
                guid.mData4 = 0x769E6525;
                if(deviceName.equals(DEVICE_IRONMAX)){
                    //AC1F0FA0-05A91A44-0000012F-769E6525
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    //AC1F0FA0-FF8E334D-00000132-19AD3CDE
                    guid.mData1 = 0xAC1F0FA0;
                    guid.mData2 = 0xFF8E334D;
                    guid.mData3 = 0x00000132;
                    guid.mData4 = 0x19AD3CDE;
                }   else if(deviceName.equals(DEVICE_TINBOOST)){
                    /*AC1F0FA0-FF8E334D-00000132-B923E3B9*/
                    guid.mData1 = 0xAC1F0FA0;
                    guid.mData2 = 0xFF8E334D;
                    guid.mData3 = 0x00000132;
                    guid.mData4 = 0xB923E3B9;
                } 
            } else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                // Landscape starts from its own base set of four fields. The set is kept for
                // DEVICE_IRONMAX and replaced for the other two devices.
                guid = new MComDef.GUID();
                guid.mData1 = 0xBE66FF2A;
                guid.mData2 = 0xFF8E334D;
                guid.mData3 = 0x00000130;
                guid.mData4 = 0x078980B2;
                if(deviceName.equals(DEVICE_IRONMAX)){
                    //BE66FF2A-FF8E334D-00000130-078980B2
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    //BE66FF2A-FF8E334D-00000132-8064F8C3
                    guid.mData1 = 0xBE66FF2A;
                    guid.mData2 = 0xFF8E334D;
                    guid.mData3 = 0x00000132;
                    guid.mData4 = 0x8064F8C3;
                }   else if(deviceName.equals(DEVICE_TINBOOST)){
                    //BE66FF2A-FF8E334D-00000132-B92772AE
                    guid.mData1 = 0xBE66FF2A;
                    guid.mData2 = 0xFF8E334D;
                    guid.mData3 = 0x00000132;
                    guid.mData4 = 0xB92772AE;
                } 
            }
            return guid;
        }
        
        /**
         * Get corresponding wallpaper dir name value
         * @param width The width of device resolution
         * @param height The height of device resolution
         * @param orientation Landscape or portrait
         * @return The dir name fits the device resolution and landscape or portrait
         */
        public static String getDirString(int width, int height, int orientation){
            // Returns, for the same arguments, the four groups that getGUID sets as its fields.
            // They are written as upper-case hex with eight digits each and joined by hyphens.
            String deviceName = getDeviceName(width, height);
            // Stays null when orientation is neither portrait nor landscape, matching getGUID.
            String uid_str = null;
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                // The portrait default is kept for DEVICE_IRONMAX. The two branches below replace
                // it for the other devices, and getDeviceName returns only these three names.
                uid_str = "AC1F0FA0-05A91A44-0000012F-769E6525";
                if(deviceName.equals(DEVICE_IRONMAX)){
                    //AC1F0FA0-05A91A44-0000012F-769E6525
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    uid_str = "AC1F0FA0-FF8E334D-00000132-19AD3CDE";
                }   else if(deviceName.equals(DEVICE_TINBOOST)){
                    uid_str = "AC1F0FA0-FF8E334D-00000132-B923E3B9";
                } 
            } else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                // The landscape default works the same way, with each device's string matching the
                // GUID that getGUID builds for landscape.
                uid_str = "BE66FF2A-FF8E334D-00000130-078980B2";
                if(deviceName.equals(DEVICE_IRONMAX)){
                    //BE66FF2A-FF8E334D-00000130-078980B2
                } else if(deviceName.equals(DEVICE_CARBONPLAY)){
                    //BE66FF2A-FF8E334D-00000132-8064F8C3
                    uid_str = "BE66FF2A-FF8E334D-00000132-8064F8C3";
                }   else if(deviceName.equals(DEVICE_TINBOOST)){
                    //BE66FF2A-FF8E334D-00000132-B92772AE
                    uid_str = "BE66FF2A-FF8E334D-00000132-B92772AE";
                } 
            }
            return uid_str;
        }
}
