/*
 * Exposes the wind direction and wind level string resources as constants, so code that picks one
 * of eight compass directions or one of three levels can name them without reaching into R.
 */
package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the strings of the wind direction and level texts.
 */
public final class WindDirectionRes {
    public static final int north = R.string.wind_dir_north;
    public static final int south = R.string.wind_dir_south;
    public static final int east = R.string.wind_dir_east;
    public static final int west = R.string.wind_dir_west;
    /**
     * The diagonal constants use strings whose names put east or west first, so northEast reads
     * wind_dir_east_north.
     */
    public static final int northEast = R.string.wind_dir_east_north;
    public static final int southEast = R.string.wind_dir_east_south;
    public static final int northWest = R.string.wind_dir_west_north;
    public static final int southWest = R.string.wind_dir_west_south;
    public static final int windLevelLow = R.string.wind_level_low;
    public static final int windLevelMedium = R.string.wind_level_medium;
    public static final int windLevelHigh = R.string.wind_level_high;
}
