/*
 * Gson-mapped reply of RadioApi.getLocation, pairing an id with a name for the country, state and
 * city. The ids are primitive longs, so an id missing from the JSON reads as 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LocationInfo {
	@SerializedName("country_id")
	private long countryId;
	@SerializedName("country_name")
	private String countryName;
	@SerializedName("state_id")
	private long stateId;
	@SerializedName("state_name")
	private String stateName;
	@SerializedName("city_id")
	private long cityId;
	@SerializedName("city_name")
	private String cityName;

	public String getCountryName() {
		return countryName;
	}

	public String getStateName() {
		return stateName;
	}

	public String getCityName() {
		return cityName;
	}

	public long getCountryId() {
		return  countryId;
	}
	public long getStateId() {
		return  stateId;
	}
	public long getCityId() {
		return  cityId;
	}
}
