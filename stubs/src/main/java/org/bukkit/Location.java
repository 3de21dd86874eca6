// Bukkit API stand-in: not served here.
package org.bukkit;

public class Location{

    private double x, y, z;

    /**
     * Takes no world, unlike Bukkit's Location, which needs one.
     */
    public Location(double x, double y, double z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX(){
        return x;
    }

    public double getY(){
        return y;
    }

    public double getZ(){
        return z;
    }

    public void setX(double x){
        this.x = x;
    }

    public void setZ(double z){
        this.z = z;
    }

    @Override
    public Location clone(){
        return new Location(x, y, z);
    }
}
