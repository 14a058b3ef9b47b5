/*
 * Maps one Grad weather record: the autom attribute, the town name and a nested Podatci block. The
 * block's readings, such as temperature, pressure, humidity and wind, are kept as unparsed
 * strings.
 */
package co.quarevio.hometv.rest.xml.weather;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Grad", strict = false)
public class TownWeather {

	// <Grad autom="9">
	@Attribute(name="autom", required = false) public String status;
	
	//<GradIme>Vara≈ædin</GradIme>
	@Element(name="GradIme", required = false) public String townName;
	
	@Element(name="Podatci", required = false) public Data data;
	
	/**
	 * The class is static so that Simple XML can create it by reflection without an enclosing
	 * TownWeather instance; any missing reading stays null.
	 */
	public static class Data
	{
		@Element(name="Temp", required = false) public String temperature;
		@Element(name="TlakTend", required = false) public String preasureTend;
		@Element(name="Tlak", required = false) public String preasure;
		@Element(name="Vlaga", required = false) public String humidity;
		@Element(name="VjetarSmjer", required = false) public String windDirection;
		@Element(name="VjetarBrzina", required = false) public String wintSpeed;
		@Element(name="Vrijeme", required = false) public String weather;
		@Element(name="VrijemeZnak", required = false) public String weatherSign;
	}	
}
