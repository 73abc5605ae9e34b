// Stand-in for IronSource's ad placement (com.ironsource.sdk:mediationsdk).
package com.ironsource.mediationsdk.model;

/**
 * Holds only the placement name here, with no reward name or amount.
 */
public class Placement
{
    private final String name;

    public Placement(String placementName)
    {
        name = placementName;
    }

    public String getPlacementName()
    {
        return name;
    }
}
