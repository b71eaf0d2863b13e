/*
 * Estimates sunrise and sunset in epoch milliseconds for the day nearest the given time. It works
 * from a day count through the sun's mean anomaly, ecliptic longitude and declination to the hour
 * angle at which the sun crosses a fixed altitude for the given latitude. The results and a day or
 * night flag are left in public fields.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.util.FloatMath;

public final class SunTimes
{
    public int mState;
    public long mSunrise;
    public long mSunset;
    
    // Computes sunrise and sunset around the given time; mState is 0 while the sun is up, else 1
    public final void calculateTwilight(long time, final double latitude, final double longitude) {
    	// Days, as a float, since a fixed reference instant; 8.64E7 is the number of milliseconds
    	// in a day.
    	final float days = (time - 946728000000L) / 8.64E7f;
        final float meanAnomaly = 6.24006f + 0.01720197f * days;
        final float eclipticLongitude = meanAnomaly + 0.0334196f * FloatMath.sin(meanAnomaly) + 3.49066E-4f * FloatMath.sin(meanAnomaly * 2.0f) + 5.236E-6f * FloatMath.sin(meanAnomaly * 3.0f) + 1.7965931f + 3.1415927f;
        // Longitude is in degrees; expressed as a fraction of a full turn, it shifts the day of
        // solar transit.
        final double lngFraction = -longitude / 360.0;
        final double solarTransit = (lngFraction + (Math.round(days - 9.0E-4f - lngFraction) + 9.0E-4f)) + 0.0053f * FloatMath.sin(meanAnomaly) - 0.0069f * FloatMath.sin(eclipticLongitude * 2.0f);
        final double asin = Math.asin(FloatMath.sin(eclipticLongitude) * FloatMath.sin(0.4092797f));
        final double latRad = 0.01745329238474369 * latitude;
        final double cosHourAngle = (FloatMath.sin(-0.10471976f) - Math.sin(latRad) * Math.sin(asin)) / (Math.cos(latRad) * Math.cos(asin));
        // A cosine at or above 1 means the sun never reaches that altitude on this day, so it is
        // night all day and both times are -1. At or below -1 the sun never drops below it, so it
        // is day all day.
        if (cosHourAngle >= 1.0) {
            this.mState = 1;
            this.mSunset = -1L;
            this.mSunrise = -1L;
        }
        else if (cosHourAngle <= -1.0) {
            this.mState = 0;
            this.mSunset = -1L;
            this.mSunrise = -1L;
        }
        else {
            // Half the daylight span as a fraction of a day; the transit plus and minus this value
            // gives sunset and sunrise.
            final float hourAngle = (float)(Math.acos(cosHourAngle) / 6.283185307179586);
            this.mSunset = Math.round((solarTransit + hourAngle) * 8.64E7) + 946728000000L;
            this.mSunrise = Math.round((solarTransit - hourAngle) * 8.64E7) + 946728000000L;
            // The sun counts as up only strictly between sunrise and sunset.
            if (this.mSunrise < time && this.mSunset > time) {
                this.mState = 0;
            }
            else {
                this.mState = 1;
            }
        }
    }
}
