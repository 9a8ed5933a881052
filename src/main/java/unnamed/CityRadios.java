/*
 * A city item built empty and filled by setters; the city name goes into the inherited name, so
 * equality still goes by id, which stays 0.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A city and the radios that play in it.
 */
public class CityRadios extends BaseItem {

    /**
     * Public and created at once, so callers add to it directly and never meet null unless it is
     * reassigned.
     */
    public ArrayList<Radio> radios = new ArrayList<>();
    private String stateName;

    public CityRadios() {
        super(0, null, null);
    }

    public ArrayList<Radio> getRadios() {
        return radios;
    }

    public void setCityName(String cityName) {
        this.name = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
