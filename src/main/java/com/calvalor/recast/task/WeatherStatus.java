/*
 * Status recorded on a location after a weather attempt, with helpers that turn it into a stored
 * integer and back.
 */
package com.calvalor.recast.task;

public enum WeatherStatus
{
    NONE, NO_INTERNET, DATA_NOT_AVAILABLE;

    /**
     * Linear scan that returns the constant's position, e.g. NO_INTERNET gives 1. A null argument
     * matches nothing and gives -1.
     */
    public static int indexOf(WeatherStatus weatherStatus)
    {
        int retVal = -1;

        for (int x = 0; x < WeatherStatus.values().length; x++)
        {
            if (WeatherStatus.values()[x] == weatherStatus)
            {
                retVal = x;
                break;
            }
        }

        return retVal;
    }

    public static WeatherStatus fromIndex(int index)
    {
        WeatherStatus retVal = NONE;

        // An index at or past the end falls back to NONE, e.g. 1 gives NO_INTERNET and 5 gives
        // NONE.
        if (WeatherStatus.values().length > index)
        {
            retVal = WeatherStatus.values()[index];
        }

        return retVal;
    }
}
